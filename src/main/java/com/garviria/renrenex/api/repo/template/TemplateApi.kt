/*
 * Retrofit declarations of the template endpoints, each returning an RxJava Single that emits one
 * parsed response or an error. The feed returns a page of categories with their templates, the tag
 * endpoint pages templates within one category, the tag list pages categories, and the last call
 * fetches one template project.
 */
package com.garviria.renrenex.api.repo.template

import com.garviria.renrenex.api.model.dto.RestfulListResponse
import com.garviria.renrenex.api.model.dto.RestfulTemplateCategoryListResponse
import com.garviria.renrenex.api.model.dto.TemplateCollageProjectResponse
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface TemplateApi {
    /**
     * Categories are paged by offset and limit, and templates_limit caps how many templates come
     * back inside each category.
     */
    @GET("v2/template_tags/feed")
    fun getTemplateTagFeed(
        @Query("categories_offset") categoriesOffset: Int,
        @Query("categories_limit") categoriesLimit: Int,
        @Query("templates_limit") templatesLimit: Int,
        @Query("country_code") countryCode: String,
        @Query("platform") platform: String,
        @Query("app_version") appVersion: String
    ): Single<RestfulListResponse<RestfulTemplateCategoryListResponse>>

    /**
     * categoryId is placed in the URL path, and templates inside that category are paged by offset
     * and limit.
     */
    @GET("v2/template_tags/{categoryId}")
    fun getTemplateTag(
        @Path("categoryId") categoryId: Int,
        @Query("templates_offset") templatesOffset: Int,
        @Query("templates_limit") templatesLimit: Int,
        @Query("platform") platform: String,
        @Query("app_version") appVersion: String
    ): Single<RestfulTemplateCategoryListResponse>

    @GET("v2/template_tags")
    fun getTemplateTags(
        @Query("offset") offset: Int,
        @Query("limit") limit: Int,
        @Query("country_code") countryCode: String,
        @Query("platform") platform: String,
        @Query("app_version") appVersion: String
    ): Single<RestfulListResponse<RestfulTemplateCategoryListResponse>>

    @GET("v1/templates/{templateId}")
    fun getTemplateCollageProject(
        @Path("templateId") templateId: String,
        @Query("include_struct") includeStruct: Boolean,
        @Query("dimension") dimension: Int?
    ): Single<TemplateCollageProjectResponse>
}
