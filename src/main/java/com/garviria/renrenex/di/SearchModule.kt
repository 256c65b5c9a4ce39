package com.garviria.renrenex.di

import com.garviria.renrenex.ui.search.media.MediaSearchViewModel
import com.garviria.renrenex.ui.search.media.WebImageSelectionViewModel
import android.os.Bundle
import org.koin.androidx.viewmodel.dsl.viewModel
import websearch.BundleSearchTermStore
import websearch.SearchTermStore
import org.koin.dsl.module

/**
 * Each get() resolves by type when the view model is created, so every dependency needs a binding
 * in a loaded module. SearchViewModel is bound once, in DefaultViewModelCreator.
 */
val searchModule = module {
  viewModel { MediaSearchViewModel(get(), get(), get()) }
  viewModel { WebImageSelectionViewModel(get()) }
  // The last background search term and tab, kept while the app runs.
  single<SearchTermStore> { BundleSearchTermStore(Bundle()) }
}
