package com.garviria.renrenex.di

import org.koin.core.module.Module
import com.garviria.renrenex.sharemenu.viewmodel.ShareMenuViewModel2

/**
 * Registers a factory that creates ShareMenuViewModel2 instances.
 */
val ShareMenuViewModelDefinition: Module.() -> Unit = {
    factory(definition = ShareMenuViewModel2Factory)
}
