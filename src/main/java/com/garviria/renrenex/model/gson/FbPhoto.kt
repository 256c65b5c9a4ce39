package com.garviria.renrenex.model.gson

import com.google.gson.annotations.SerializedName

/**
 * A photo of the Facebook Graph API: its full-size source, its thumbnail and its pixel size.
 */
class FbPhoto(
    @SerializedName("source")
    val sourceUrl: String,
    @SerializedName("picture")
    val thumbnailUrl: String,
    @SerializedName("width")
    val width: Int,
    @SerializedName("height")
    val height: Int
)
