/*
 * Adds the is_tile flag to the shared bundle item; it stays true when the JSON omits it.
 */
package com.garviria.renrenex.api.model.dto

import com.google.gson.annotations.SerializedName

class RestfulBackgroundBundleItem : RestfulBundleItem() {
    @SerializedName("is_tile")
    val isTile: Boolean = true
}
