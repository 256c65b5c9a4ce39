package com.garviria.renrenex.di

/**
 * The module's contents come from PhotoPickerModule.registerModule, applied to this module.
 */
val photoPickerModule: xo.a_2 = dp.b_2.b(false) { PhotoPickerModule.registerModule(this) }
