/*
 * Retrofit interface for the app's own search backend, covering photo search, paging, suggestions
 * and posting chosen results. Relative paths resolve against the base URL of the Retrofit instance
 * that creates it.
 */
package com.garviria.renrenex.repo

import com.garviria.renrenex.api.model.CBCollagesResponse
import com.garviria.renrenex.api.model.util.WrappedStringList
import com.google.gson.JsonObject
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface RenreNexSearchService {
    @GET("search")
    fun searchPhotos(@Query("q") keyword: String, @Query("type") type: String): Single<CBCollagesResponse>

    @GET
    fun fetchNextPage(@Url nextPageUrl: String): Single<CBCollagesResponse>

    /**
     * Retrofit drops a null type from the query string.
     */
    @GET("search_suggestions")
    fun searchSuggestions(@Query("lang") languageCode: String, @Query("type") type: String?): Single<WrappedStringList>

    @POST("search/selections")
    fun postSelections(@Body jsonObject: JsonObject): Completable
}
