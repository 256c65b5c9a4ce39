package com.garviria.renrenex.editor.util

import com.garviria.common.CBPointF
import com.garviria.renrenex.model.collage.NormalizedPoint

/**
 * Converts between a translation in collage coordinates and a point
 * normalized by the image size. With tiling, the normalized value is wrapped into [0, 1).
 */
object PointConverter {
    @JvmStatic
    fun toTranslate(
        translate: CBPointF,
        imageWidth: Float,
        imageHeight: Float,
        collageWidth: Int,
        collageHeight: Int,
        isTile: Boolean
    ): NormalizedPoint {
        return NormalizedPoint(
            xRatio = computeTranslateAxis(translate.x, imageWidth, collageWidth, isTile),
            yRatio = computeTranslateAxis(translate.y, imageHeight, collageHeight, isTile)
        )
    }

    /**
     * Returns 0 when the image or the collage has no length.
     */
    @JvmStatic
    private fun computeTranslateAxis(
        translate: Float,
        imageLength: Float,
        collageLength: Int,
        isTile: Boolean
    ): Float {
        // Non-positive lengths return 0 instead of dividing by zero.
        return if (imageLength <= 0 || collageLength <= 0) {
            0f
        } else {
            // This is the image coordinate at the collage center, in image lengths. E.g. collage
            // 1000, image 500, translate 250 gives 1.0 - 0.5 = 0.5.
            var result = collageLength * 0.5 / imageLength.toDouble() - translate / imageLength.toDouble()
            if (isTile) {
                // Kotlin's % keeps the dividend's sign, so negative remainders get 1 added, e.g.
                // -0.25 becomes 0.75.
                result %= 1f
                if (result < 0.0) {
                    result += 1.0f
                }
            }
            result.toFloat()
        }
    }

    /**
     * Inverse of [computeTranslateAxis]; returns 0 when the image or the collage has no length.
     */
    @JvmStatic
    private fun computeCollagePoint(
        pointAtCollageCenter: Float,
        imageLength: Float,
        collageLength: Int,
        isTile: Boolean
    ): Float {
        return when {
            imageLength <= 0 || collageLength <= 0 -> 0f
            else -> {
                // Round trip: point 0.5, collage 1000, image 500 gives (1.0 - 0.5) * 500 = 250.
                // With tiling, the remainder is not shifted positive, so the result can be
                // negative.
                val initPageOffset = collageLength / imageLength.toDouble() * 0.5 - pointAtCollageCenter
                val flat = if (isTile) initPageOffset % 1.0f else initPageOffset
                (imageLength * (flat)).toFloat()
            }
        }
    }

    @JvmStatic
    fun toPointF(
        point: NormalizedPoint,
        imageWidth: Float,
        imageHeight: Float,
        collageWidth: Int,
        collageHeight: Int,
        isTile: Boolean
    ): CBPointF {
        return CBPointF(
            x=computeCollagePoint(point.x, imageWidth, collageWidth, isTile),
            y=computeCollagePoint(point.y, imageHeight, collageHeight, isTile)
        )
    }
}
