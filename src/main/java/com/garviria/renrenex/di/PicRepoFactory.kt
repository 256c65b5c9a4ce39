package com.garviria.renrenex.di

import com.garviria.renrenex.repo.SearchRepository
import com.garviria.renrenex.repo.SearchRepositoryImpl
import network.ApiClients
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * The Retrofit argument uses the same ApiClients.getPCRetrofit() call as RetrofitRepoFactory.
 */
val PicRepoFactory: cp.a_2.(zo.a_2) -> SearchRepository = { SearchRepositoryImpl(
    f(OkHttpClient::class, ApiClients.getGeneralClient(), null),
    f(Retrofit::class, ApiClients.getPCRetrofit(), null)
)
}
