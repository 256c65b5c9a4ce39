package com.garviria.renrenex.model.collage.scrap

import com.garviria.common.CBPointF
import com.google.gson.annotations.SerializedName
import dev.drewhamilton.poko.Poko

/**
 * The path a photo is cut out along: its points in the photo's normalized space (0..1 on each
 * axis). A null or empty path means no clipping.
 */
@Poko
class ClippingPathModel(
    @SerializedName("path")
    private val path: List<CBPointF>?
) {
    fun getPath(): List<CBPointF>? = path

    fun points(): List<CBPointF> = path.orEmpty()

    /**
     * A new list of new points, so the caller may change it freely.
     */
    fun mutablePoints(): MutableList<CBPointF> = points().mapTo(ArrayList()) { CBPointF(it.x, it.y) }

    fun isEmpty(): Boolean = path.isNullOrEmpty()

    fun copy(): ClippingPathModel = ClippingPathModel(mutablePoints())

    fun duplicate(): ClippingPathModel = copy()
}
