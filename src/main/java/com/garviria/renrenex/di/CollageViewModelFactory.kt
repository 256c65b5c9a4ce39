package com.garviria.renrenex.di

import org.koin.core.definition.Definition
import viewmodel.CollageViewModel

/**
 * Creates CollageViewModel instances for Koin.
 */
val CollageViewModelFactory: Definition<CollageViewModel> = {
    CollageViewModel()
}
