package com.garviria.renrenex.editor.di

import com.garviria.renrenex.collageview.utils.CacheChecker
import com.garviria.renrenex.editor.protocol.ScrapSizeProvider
import com.garviria.renrenex.editor.util.ScrapSizeResolver
import com.garviria.renrenex.editor.widget.ScrapWidgetFactoryImpl
import com.garviria.renrenex.multipage.helper.DrasaLorInitHelper
import com.garviria.renrenex.translator.BundleCollageCache
import com.garviria.renrenex.translator.CollageCache
import com.garviria.renrenex.util.IntentExtrasReader
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.parametersOf
import org.koin.dsl.module
import protocol.AlignmentDecorator
import saving.StateSaver

/**
 * What the collage editor (DrasaLorActivity) resolves when it starts: its saved-state stores, the
 * loader of its collage and the per-collage scrap helpers, which callers ask for with the collage
 * id (ServiceLocator.get<ScrapWidgetFactoryImpl>(collage.id.toString())).
 */
val editorModule = module {
    single { StateSaver(androidContext()) }
    single { IntentExtrasReader() }
    single<CollageCache> { BundleCollageCache(get(), get(), get()) }
    // Warms the font list once the collage has loaded.
    factory { AlignmentDecorator(get()) }

    // Images of a collage load from its own backup folder, named by the collage id.
    factory<ScrapSizeProvider> { (collageId: String) -> ScrapSizeResolver(collageId) }
    factory { (collageId: String) ->
        ScrapWidgetFactoryImpl(get(), get<ScrapSizeProvider> { parametersOf(collageId) }, CacheChecker(androidContext()))
    }

    factory { (initContext: DrasaLorInitHelper.InitContext) ->
        DrasaLorInitHelper(initContext, get(), get(), get(), get(), get(), get(), get(), get())
    }
}
