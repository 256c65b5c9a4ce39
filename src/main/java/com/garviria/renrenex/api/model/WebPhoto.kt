package com.garviria.renrenex.api.model

import android.net.Uri
import com.garviria.renrenex.common.model.Size2
import com.google.gson.annotations.SerializedName

/**
 * A photo found by the back end's web image search ("search_result.photos").
 */
data class WebPhoto(
    @SerializedName("url")
    val originalImageUrl: String = "",
    @SerializedName("thumb_url")
    val thumbnailImageUrl: String = "",
    @SerializedName("page_url")
    val pageUrl: String = "",
    @SerializedName("width")
    val width: Int = 0,
    @SerializedName("height")
    val height: Int = 0,
) {
    /**
     * The search term that found this photo; set by the search repository.
     */
    @Transient
    var keyword: String? = null

    /**
     * The key of the image analyzer's result for this photo, once it has been analyzed.
     */
    @Transient
    var detectionKey: String? = null

    val collageSize: Size2
        get() = Size2(width, height)

    val pageUri: Uri
        get() = Uri.parse(pageUrl)
}
