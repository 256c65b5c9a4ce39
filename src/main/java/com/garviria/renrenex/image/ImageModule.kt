/*
 * Registers a Koin module that builds a new AndroidImageFileHelper on every injection and exposes
 * it as ImageFileHelper.
 */
package com.garviria.renrenex.image

import com.garviria.renrenex.image.elrodor.util.AndroidImageFileHelper
import com.garviria.renrenex.image.elrodor.util.ImageFileHelper
import org.koin.core.module.Module
import org.koin.core.module.dsl.factoryOf
import org.koin.dsl.bind
import org.koin.dsl.module

fun imageModule(): Module = module {
  factoryOf(::AndroidImageFileHelper) bind ImageFileHelper::class
}
