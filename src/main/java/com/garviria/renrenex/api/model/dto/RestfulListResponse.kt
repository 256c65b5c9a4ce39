/*
 * Wraps a plain list that the server returns under result, empty when absent.
 */
package com.garviria.renrenex.api.model.dto

import com.google.gson.annotations.SerializedName

data class RestfulListResponse<T>(
        @SerializedName("result")
        val items: List<T> = emptyList()
)
