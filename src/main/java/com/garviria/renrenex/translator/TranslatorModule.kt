/*
 * Koin module that shares one GsonModelTranslator as JsonConverter and creates a fresh
 * CollageFileManager for each injection.
 */
package com.garviria.renrenex.translator

import com.garviria.renrenex.repository.CollageFileManager
import org.koin.dsl.bind
import org.koin.dsl.module

val translatorModule = module {
    single {
        GsonModelTranslator()
    } bind JsonConverter::class

    factory { CollageFileManager(get(), ) }
}
