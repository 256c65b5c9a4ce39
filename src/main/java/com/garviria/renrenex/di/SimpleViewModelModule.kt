package com.garviria.renrenex.di

import org.koin.androidx.viewmodel.dsl.viewModelOf
import org.koin.dsl.module
import resourceids2.SimpleViewModel

object SimpleViewModelModule {
  val definitions = module {
    // Koin fills the SimpleViewModel constructor from registered definitions.
    viewModelOf(::SimpleViewModel)
  }
}
