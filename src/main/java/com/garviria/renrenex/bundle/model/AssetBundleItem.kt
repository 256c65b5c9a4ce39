package com.garviria.renrenex.bundle.model

import com.google.gson.annotations.SerializedName

/**
 * One item of an installed bundle's info.json: its image file in the bundle directory, its
 * thumbnail (by default thumbnail/<fileName>), whether a background tiles, and its place in the
 * bundle.
 */
class AssetBundleItem(
    @SerializedName("file_name")
    val fileName: String = "",
    @SerializedName("thumbnail_name")
    val thumbnailName: String? = null,
    @SerializedName("tile")
    val tile: Boolean = false,
    @SerializedName("order")
    val order: Int = 0,
)
