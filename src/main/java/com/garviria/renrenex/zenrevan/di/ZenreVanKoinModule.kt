/*
 * Registers the editor's view model with Koin, which supplies its constructor argument.
 */
package com.garviria.renrenex.zenrevan.di

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import zenrevan.viewmodel.ImageGrabAndMoveViewModel

val modules = module {
    viewModel { ImageGrabAndMoveViewModel(get()) }
}
