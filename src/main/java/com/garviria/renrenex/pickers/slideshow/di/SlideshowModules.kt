/*
 * Registers the slideshow view models with Koin. The editor model gets an OnMoveListener passed in
 * when it is requested, plus one dependency resolved from the container.
 */
package com.garviria.renrenex.pickers.slideshow.di

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.androidx.viewmodel.dsl.viewModelOf
import org.koin.dsl.module
import app.slideshow.OnMoveListener
import app.slideshow.SlideshowEditorViewModel
import app.slideshow.SlideshowPlaybackViewModel

/**
 * Module providing the slideshow editor view models.
 */
val slideshowModule = module {
    viewModel { (onMoveListener: OnMoveListener) -> SlideshowEditorViewModel(onMoveListener, get()) }

    viewModelOf(::SlideshowPlaybackViewModel)
}
