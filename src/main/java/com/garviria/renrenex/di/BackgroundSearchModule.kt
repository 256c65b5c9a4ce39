/*
 * Defines search view models and their repository inside the BackgroundSearchActivity scope, so
 * they are resolved only while that scope is open. The repository is built from the
 * "background_search" preferences and the app-wide NetworkState.
 */
package com.garviria.renrenex.di

import com.garviria.renrenex.content.store.domain.search.BackgroundSearchViewModel
import com.garviria.renrenex.content.store.domain.search.SearchTermViewModel
import com.garviria.renrenex.content.store.domain.search.SearchTermRepository
import com.garviria.renrenex.ui.search.content.BackgroundSearchActivity
import com.garviria.renrenex.ui.search.content.ContentViewModel
import com.garviria.util.config.ConfigPrefs
import connectivity.NetworkState
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModelOf
import org.koin.dsl.module

object BackgroundSearchModule {
    val definitions = module {
        scope<BackgroundSearchActivity> {
            viewModelOf(::BackgroundSearchViewModel)
            viewModelOf(::SearchTermViewModel)
            viewModelOf(::ContentViewModel)
            // scoped gives one repository per activity scope, and view models in that scope share
            // it.
            scoped {
                // The !! throws if ConfigPrefs.get returns null, and then resolution fails.
                val preferences = ConfigPrefs.get(androidContext(), "background_search")!!
                val networkState = get<NetworkState>()
                SearchTermRepository(preferences, networkState)
            }
        }
    }
}
