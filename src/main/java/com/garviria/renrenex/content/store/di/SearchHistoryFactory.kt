/*
 * Koin definition that builds a SearchTermRepository from the SharedPreferences and NetworkState
 * found in the calling scope.
 */
package com.garviria.renrenex.content.store.di

import android.content.SharedPreferences

import com.garviria.renrenex.content.store.domain.search.SearchTermRepository

import connectivity.NetworkState

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class SearchHistoryFactory: Function2<Scope, ParametersHolder, SearchTermRepository> {
    /**
     * The parameters holder is ignored, and each call builds a new repository.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): SearchTermRepository
     = SearchTermRepository(
        scope.get<SharedPreferences>(),
        scope.get<NetworkState>()
    )
}
