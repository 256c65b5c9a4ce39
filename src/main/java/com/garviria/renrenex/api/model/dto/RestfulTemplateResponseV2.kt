/*
 * Gson-mapped template record with extra keys such as feature flags and page count, which converts
 * itself into the app's TemplateModel. Only some fields reach the model: featureFlags, isAnimated
 * and isAdjustable are not passed on.
 */
package com.garviria.renrenex.api.model.dto

import com.garviria.renrenex.api.model.TemplateModel
import com.garviria.renrenex.common.model.Size2
import com.google.gson.annotations.SerializedName

data class RestfulTemplateResponseV2(
    @SerializedName("id") val id: Long,
    @SerializedName("image_medium") val imageMedium: String,
    @SerializedName("image_url") val imageUrl: String,
    @SerializedName("animated_thumbnail_url") val animatedThumbnailUrl: String?,
    @SerializedName("width") val width: Int,
    @SerializedName("height") val height: Int,
    @SerializedName("slots_count") val slotsCount: Int,
    @SerializedName("feature_flags") val featureFlags: Map<String, Int>?,
    @SerializedName("is_animated") val isAnimated: Boolean,
    @SerializedName("is_adjustable") val isAdjustable: Boolean,
    @SerializedName("get_by_subscription") val getBySubscription: Boolean,
    @SerializedName("pages_count") val pagesCount: Int?
) {
    /**
     * The id becomes a string, width and height become one Size2, and the subscription flag
     * becomes isVipOnly. A missing pages_count counts as one page, so null becomes 1, and a record
     * with pages_count 3 keeps 3.
     */
    fun toTemplateModel() =
        TemplateModel(
            null,
            id = id.toString(),
            mediumImage = imageMedium,
            thumb = imageUrl,
            animatedThumbnailUrl = animatedThumbnailUrl,
            size = Size2(width, height),
            availableSlotsCount = slotsCount,
            isVipOnly = getBySubscription,
            pagesCount = pagesCount ?: 1
        )
}
