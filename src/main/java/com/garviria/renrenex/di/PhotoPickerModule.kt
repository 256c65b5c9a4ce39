package com.garviria.renrenex.di

import org.koin.core.module.Module

/**
 * Binds PhotoPicker once, unqualified, backed by PhotoPickerIntentFactory.
 */
object PhotoPickerModule {

    /**
     * Registers the photo picker singleton in the given module.
     */
    fun registerModule(registry: Module) {
        with(registry) {
            single(definition = PhotoPickerFactory)
        }
    }
}
