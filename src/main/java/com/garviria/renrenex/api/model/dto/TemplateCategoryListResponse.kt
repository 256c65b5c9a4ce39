/*
 * Wrapper that Gson reads for a JSON object whose result key holds template categories.
 */
package com.garviria.renrenex.api.model.dto

import com.google.gson.annotations.SerializedName

@Suppress("unused")
class TemplateCategoryListResponse {
    @SerializedName("result")
    lateinit var result: List<TemplateCategoryResponse>
}
