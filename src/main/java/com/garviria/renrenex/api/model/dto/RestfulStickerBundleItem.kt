/*
 * Adds the sticker's own image_url to the shared bundle item.
 */
package com.garviria.renrenex.api.model.dto

import com.google.gson.annotations.SerializedName

class RestfulStickerBundleItem : RestfulBundleItem() {
    @SerializedName("image_url")
    val imageUrl: String = ""
}
