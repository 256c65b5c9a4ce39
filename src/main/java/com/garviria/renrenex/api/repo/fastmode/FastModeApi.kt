/*
 * Retrofit endpoint for fast-mode templates: one GET that sends the photo count, offset, limit and
 * optional dimension as query parameters. The defaults ask for the first 20, and a null dimension
 * is left out of the query.
 */
package com.garviria.renrenex.api.repo.fastmode

import com.garviria.renrenex.api.model.dto.RestfulListResponse
import com.garviria.renrenex.model.FastModeTemplateCollage
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

interface FastModeApi {
    @GET("v1/templates/fast_mode")
    fun requestTemplate(
        @Query("suitable_photos_count") suitablePhotosCount: Int,
        @Query("offset") offset: Int = 0,
        @Query("limit") limit: Int = 20,
        @Query("dimension") dimension: Int? = null,
    ): Single<RestfulListResponse<FastModeTemplateCollage>>
}
