package com.garviria.renrenex.di

import org.koin.core.definition.Definition
import com.garviria.renrenex.repo.SearchRepository
import com.garviria.renrenex.repo.SearchRepositoryImpl
import network.ApiClients
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * The Retrofit argument uses the same ApiClients.pcRetrofit qualifier as RetrofitRepoFactory.
 */
val PicRepoFactory: Definition<SearchRepository> = { SearchRepositoryImpl(
    get(OkHttpClient::class, ApiClients.generalClient, null),
    get(Retrofit::class, ApiClients.pcRetrofit, null)
)
}
