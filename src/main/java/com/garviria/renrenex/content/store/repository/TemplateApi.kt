/*
 * Declares the Retrofit GET endpoints for searching template tags and for querying templates, each
 * returning an RxJava Single of the parsed response.
 */
package com.garviria.renrenex.content.store.repository

import com.garviria.renrenex.api.model.dto.TemplateCategoryListResponse
import com.garviria.renrenex.api.model.dto.TemplateListResponse
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

interface TemplateApi {

    @GET("v1/template_tags")
    fun searchTemplateTags(
        @Query("query") searchTerm: String
    ): Single<TemplateCategoryListResponse>

    /**
     * Retrofit leaves out any query parameter whose value is null, so a parameter left at its
     * default null drops that filter or paging value from the request.
     */
    @GET("v1/templates")
    fun queryTemplateSearch(
        @Query("query") searchTerm: String?,
        @Query("slots_count") slotsCount: String? = null,
        @Query("lower_aspect_ratio") lowerAspectRatio: Float? = null,
        @Query("upper_aspect_ratio") upperAspectRatio: Float? = null,
        @Query("limit") limit: Int? = null,
        @Query("offset") offset: Int? = null,
        @Query("exclude_niche") excludeNiche: Boolean? = null,
        @Query("include_struct") includeStruct: Boolean? = null
    ): Single<TemplateListResponse>
}
