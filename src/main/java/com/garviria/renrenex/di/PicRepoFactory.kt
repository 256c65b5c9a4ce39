package com.garviria.renrenex.di

import org.koin.core.definition.Definition
import com.garviria.renrenex.repo.SearchRepository
import com.garviria.renrenex.repo.SearchRepositoryImpl
import network.ApiClients
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * The Retrofit argument uses the same ApiClients.getPCRetrofit() call as RetrofitRepoFactory.
 */
val PicRepoFactory: Definition<SearchRepository> = { SearchRepositoryImpl(
    get(OkHttpClient::class, ApiClients.getGeneralClient(), null),
    get(Retrofit::class, ApiClients.getPCRetrofit(), null)
)
}
