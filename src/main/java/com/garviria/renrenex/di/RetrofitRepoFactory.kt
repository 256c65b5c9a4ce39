package com.garviria.renrenex.di

import com.garviria.renrenex.repo.RetrofitSearchApiHolder
import com.garviria.renrenex.repo.SearchApiHolder
import network.ApiClients
import retrofit2.Retrofit

/**
 * Uses the same ApiClients.getPCRetrofit() call as the Retrofit argument in PicRepoFactory.
 */
val RetrofitRepoFactory: cp.a_2.(zo.a_2) -> SearchApiHolder = { RetrofitSearchApiHolder(
    f(Retrofit::class, ApiClients.getPCRetrofit(), null)
)
}
