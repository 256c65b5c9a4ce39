/*
 * Koin module holding PhotoPickerModule's single photo picker binding.
 */
package com.garviria.renrenex.di

import org.koin.core.module.Module
import org.koin.dsl.module

val photoPickerModule: Module = module { PhotoPickerModule.registerModule(this) }
