/*
 * Retrofit interface for Bing's suggestion endpoint; it sends the query and a market code and
 * emits one parsed result.
 */
package com.garviria.renrenex.repo

import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

interface BingSearchService {
    @GET("osjson.aspx")
    fun search(@Query("query") query: String, @Query("market") language: String): Single<BingSearchSuggestionResult>
}
