package com.garviria.renrenex.model.gson

import com.google.gson.annotations.SerializedName

/**
 * Do not change this model as it must match the json mapping
 * @param rect list of points, each given as a list of coordinates
 */
class SlotJsonModel(
    @SerializedName("rect") val rect: List<List<Float>>,
    @SerializedName("path") val path: String?,
    @SerializedName("path_render_mode") val pathRenderMode: String?
)
