/*
 * Generic page of category results holding the result items, the server's total count and the tag
 * name, each left empty or zero when absent.
 */
package com.garviria.renrenex.api.model.dto

import com.google.gson.annotations.SerializedName

data class RestfulCategoryListResponse<T>(
        @SerializedName("result")
        val items: List<T> = emptyList(),

        @SerializedName("total_count")
        val totalCount: Long = 0L,

        @SerializedName("tag_name")
        val tagName: String = ""
)
