package com.garviria.renrenex.content.store.di

import com.garviria.renrenex.content.store.repository.RemoteRepository
import com.garviria.renrenex.content.store.repository.RetrofitRemoteRepository

import network.primaryRetrofitQualifier
import network.secondaryRetrofitQualifier

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope as KoinScope

import retrofit2.Retrofit

internal object RetrofitRepositoryFactory: Function2<KoinScope, ParametersHolder, RemoteRepository> {
    /**
     * Argument order must match the RetrofitRemoteRepository constructor, because both are
     * Retrofit. Each qualifier must be declared, or resolution fails.
     */
    override fun invoke(p1: KoinScope, p2: ParametersHolder): RemoteRepository
    = RetrofitRemoteRepository(
        p1.get<Retrofit>(primaryRetrofitQualifier),
        p1.get<Retrofit>(secondaryRetrofitQualifier)
    )
}
