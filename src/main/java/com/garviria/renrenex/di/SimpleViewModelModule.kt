package com.garviria.renrenex.di

import org.koin.androidx.viewmodel.dsl.viewModelOf
import org.koin.dsl.module
import resourceids2.TrimVideoViewModel

object SimpleViewModelModule {
  val definitions = module {
    // Koin fills the TrimVideoViewModel constructor from registered definitions.
    viewModelOf(::TrimVideoViewModel)
  }
}
