/*
 * Gson fills this class from one template record in the API, and TemplateListResponse holds lists
 * of them. Pages are parsed straight into TemplateProject.Page objects and may be null. The
 * lateinit image fields throw on read if their keys were missing, and the numeric fields default
 * to zero.
 */
package com.garviria.renrenex.api.model.dto

import com.garviria.renrenex.model.TemplateProject
import com.google.gson.annotations.SerializedName

class RestfulTemplateResponse {

    @SerializedName("id")
    var id: Long = 0
    @SerializedName("image_medium")
    lateinit var imageMedium: String
    @SerializedName("image_url")
    lateinit var imageUrl: String
    @SerializedName("animated_thumbnail_url")
    lateinit var animatedThumbnailUrl: String
    @SerializedName("width")
    var width: Int = 0
    @SerializedName("height")
    var height: Int = 0
    @SerializedName("slots_count")
    var slotsCount: Int = 0
    @SerializedName("get_by_subscription")
    var getBySubscription: Boolean = false
    @SerializedName("pages")
    var pages: List<TemplateProject.Page>? = null
}
