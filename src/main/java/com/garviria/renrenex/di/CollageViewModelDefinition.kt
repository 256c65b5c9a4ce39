package com.garviria.renrenex.di

import org.koin.core.module.Module
import viewmodel.CollageViewModel

/**
 * Registers a factory that creates CollageViewModel instances.
 */
val CollageViewModelDefinition: Module.() -> Unit = {
    factory(definition = CollageViewModelFactory)
}
