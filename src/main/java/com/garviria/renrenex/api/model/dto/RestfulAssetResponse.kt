/*
 * Gson fills this class from one asset object in the API by the JSON keys. Fields declared
 * lateinit throw on read if their key was absent, while productId and bundleId simply stay null.
 */
package com.garviria.renrenex.api.model.dto

import com.google.gson.annotations.SerializedName

class RestfulAssetResponse {
    @SerializedName("id") var id: Long = 0
    @SerializedName("name") lateinit var name: String
    @SerializedName("product_id") var productId: String? = null
    @SerializedName("access_type") lateinit var accessType: String
    @SerializedName("thumb_url") lateinit var thumbUrl: String
    @SerializedName("image_url") lateinit var imageUrl: String
    @SerializedName("image_width") var imageWidth: Int = 0
    @SerializedName("image_height") var imageHeight: Int = 0
    @SerializedName("bundle_id") var bundleId: Int? = null
}
