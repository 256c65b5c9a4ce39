/*
 * Describes a font bundle with its access mode, install source, product id, tag ids and the fonts
 * it contains. Unlike the content bundle it derives no state. Callers check access through the
 * AccessType predicates, and a missing access_type keeps the Free default.
 */
package com.garviria.renrenex.api.model.dto

import com.google.gson.annotations.SerializedName

data class RestfulFontBundleResponse(
        @SerializedName("id")
        val id: Long = 0L,

        @SerializedName("access_type")
        val accessType: AccessType = AccessType.Free,

        @SerializedName("title")
        val title: String = "",

        @SerializedName("install_source_url")
        val installSourceUrl: String = "",

        @SerializedName("bundle_name")
        val bundleName: String = "",

        @SerializedName("product_id")
        val productId: String = "",

        @SerializedName("tag_ids")
        val tagIds: List<Long> = emptyList(),

        @SerializedName("fonts")
        val restfulFontBundleItems: List<RestfulFontBundleItemResponse> = emptyList()
)
