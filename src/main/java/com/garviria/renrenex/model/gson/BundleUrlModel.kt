package com.garviria.renrenex.model.gson

import com.google.gson.annotations.SerializedName

/**
 * The url of an image model: a bundle url, a web url or a local file url, as "source_url".
 */
class BundleUrlModel(
    @SerializedName("source_url")
    private var sourceUrl: String?
) {
    val url: String?
        get() = sourceUrl

    fun setUrl(url: String?) {
        sourceUrl = url
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BundleUrlModel) return false
        return sourceUrl == other.sourceUrl
    }

    override fun hashCode(): Int = sourceUrl?.hashCode() ?: 0
}
