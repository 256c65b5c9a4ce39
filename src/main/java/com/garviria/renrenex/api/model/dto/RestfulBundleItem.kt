/*
 * Base for sticker and background bundle entries, holding the id, name and thumbnail URL that Gson
 * sets by reflection.
 */
package com.garviria.renrenex.api.model.dto

import com.google.gson.annotations.SerializedName

open class RestfulBundleItem {
    @SerializedName("id")
    var id: Long = 0L

    @SerializedName("name")
    val name: String = ""

    @SerializedName("thumb_url")
    val thumbUrl: String = ""
}
