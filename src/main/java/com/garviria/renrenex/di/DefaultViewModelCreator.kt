/*
 * Registers SearchViewModel, whose constructor arguments come from other loaded definitions.
 */
package com.garviria.renrenex.di

import org.koin.androidx.viewmodel.dsl.viewModelOf
import org.koin.dsl.module
import app.search2.SearchViewModel

object DefaultViewModelCreator {
  val definitions = module {
    viewModelOf(::SearchViewModel)
  }
}
