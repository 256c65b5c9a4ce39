/*
 * Builds the ImageSearchRepository for Koin by wrapping two Retrofit clients in a
 * SearchRepositoryImpl.
 */
package com.garviria.renrenex.content.store.di

import com.garviria.renrenex.content.store.repository.ImageSearchRepository
import com.garviria.renrenex.content.store.repository.SearchRepositoryImpl

import network.ApiClients

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope as KoinScope

import retrofit2.Retrofit

internal object RetrofitRepositoryFactory: Function2<KoinScope, ParametersHolder, ImageSearchRepository> {
    /**
     * Both clients are looked up by qualifier, so each must be registered under its ApiClients
     * key, or get throws.
     */
    override fun invoke(scope: KoinScope, parameters: ParametersHolder): ImageSearchRepository
    = SearchRepositoryImpl(
        scope.get<Retrofit>(ApiClients.pcRetrofit),
        scope.get<Retrofit>(ApiClients.contentRetrofit)
    )
}
