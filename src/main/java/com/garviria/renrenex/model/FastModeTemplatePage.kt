/*
 * One template page. The JsonAdapter sends Gson parsing through FastModeTemplatePageDeserializer,
 * which reads JSON keys itself, so the SerializedName names here do not drive parsing.
 */
package com.garviria.renrenex.model

import com.garviria.renrenex.model.collage.FittedCollage
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

@JsonAdapter(FastModeTemplatePageDeserializer::class)
data class FastModeTemplatePage(
    private val templateId: Int,
    private val imageMedium: String,
    private val imageUrl: String,
    @SerializedName("animated_thumbnail_url") private val animatedThumbnailUrl: String?,
    @SerializedName("is_adjustable") private val isAdjustable: Boolean,
    @SerializedName("struct") val collage: FittedCollage
) {

}
