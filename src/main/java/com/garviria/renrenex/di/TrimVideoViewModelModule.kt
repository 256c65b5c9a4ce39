package com.garviria.renrenex.di

import org.koin.androidx.viewmodel.dsl.viewModelOf
import org.koin.dsl.module
import resourceids2.TrimVideoViewModel

object TrimVideoViewModelModule {
  val definitions = module {
    // The trim-video screen's state; one per TrimVideoActivity.
    viewModelOf(::TrimVideoViewModel)
  }
}
