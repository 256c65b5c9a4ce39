package com.garviria.renrenex.di

import org.koin.core.definition.Definition
import com.garviria.renrenex.repo.RetrofitSearchApiHolder
import com.garviria.renrenex.repo.SearchApiHolder
import network.ApiClients
import retrofit2.Retrofit

/**
 * Uses the same ApiClients.pcRetrofit qualifier as the Retrofit argument in PicRepoFactory.
 */
val RetrofitRepoFactory: Definition<SearchApiHolder> = { RetrofitSearchApiHolder(
    get(Retrofit::class, ApiClients.pcRetrofit, null)
)
}
