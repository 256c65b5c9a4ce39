/*
 * Search results as RestfulAssetResponse entries with an Int total count. Both are mutable vars,
 * unlike the list wrappers built as data classes.
 */
package com.garviria.renrenex.api.model.dto

import com.google.gson.annotations.SerializedName

class RestfulSearchResponse {
    @SerializedName("result")
    var result: List<RestfulAssetResponse> = emptyList()

    @SerializedName("total_count")
    var totalCount: Int = 0
}
