/*
 * Holds the same result list as RestfulListResponse plus the server's total_count, which is kept
 * apart from items.size.
 */
package com.garviria.renrenex.api.model.dto

import com.google.gson.annotations.SerializedName

data class RestfulListResponseWithTotalCount<T>(
        @SerializedName("result")
        val items: List<T> = emptyList(),

        @SerializedName("total_count")
        val totalCount: Long = 0L
)
