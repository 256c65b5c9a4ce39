/*
 * Holds a background's rotation angle, the normalized point placed at the collage centre, and its
 * scale; the defaults give no rotation at scale 1.
 */
package com.garviria.renrenex.model.collage

data class BackgroundTransformation(
    val angle: Float = 0f,
    var pointAtCollageCenter: NormalizedPoint = NormalizedPoint(),
    var scale: Float = 1f
) {
    override fun toString(): String {
        return "BackgroundTransformation(angle=$angle, " +
                "pointAtCollageCenter=$pointAtCollageCenter, " +
                "scale=$scale)"
    }
}
