/*
 * Gson model of a template collage whose fields are filled from the JSON keys named in
 * SerializedName. Only id, imageMedium and pages are public. Each page is parsed through its own
 * custom deserializer.
 */
package com.garviria.renrenex.model

import com.google.gson.annotations.SerializedName

data class FastModeTemplateCollage(
    @SerializedName("id") val id: Long,
    @SerializedName("width") private val width: Int,
    @SerializedName("height") private val height: Int,
    @SerializedName("image_medium") val imageMedium: String,
    @SerializedName("image_url") private val imageUrl: String,
    @SerializedName("animated_thumbnail_url") private val animatedThumbnailUrl: String?,
    @SerializedName("slots_count") private val slotsCount: Int,
    @SerializedName("feature_flags") private val featureFlags: Map<String, Int>?,
    @SerializedName("get_by_subscription") private val getBySubscription: Boolean,
    @SerializedName("pages") val pages: List<FastModeTemplatePage>
) {
}
