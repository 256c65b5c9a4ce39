package com.garviria.renrenex.editor.util

import android.graphics.Typeface
import app.util.truncateToDecimals
import com.garviria.util.TextMeasureUtil
import kotlin.math.PI
import kotlin.math.abs

/**
 * A utility class for resolving math functions related to Curved Text layout.
 */
object CurvedTextUtil {
    /**
     * Scale ratio computed from the given circumference, truncated to 4 decimals.
     */
    fun scaleFromCircumference(textSize: Float, circumference: Float) =
        (2 * textSize * 8 / circumference).truncateToDecimals(4)

    fun curveFactor(textSize: Float, bending: Float) =
        textSize * 8 / (bending * PI.toFloat())

    /**
     * Solves the scale ratio for the given bending with a binary search over the
     * measured text width. The result is approximate.
     */
    fun solveBendingRatio(
        text: String,
        textSize: Float,
        bending: Float,
        typeface: Typeface
    ): Float {
        // Target width for the search; e.g. textSize 10 and bending 4 give 2*10*8/4 = 40.
        val expectedWidth = 2 * textSize * 8 / bending

        // Only ratios inside [-0.15, 1] can be returned. Twenty halvings narrow the range to about
        // 1e-6, or the loop stops once the width is within 1 of the target.
        var l = -0.15f
        var h = 1f
        var mid = 0f
        for (i in 0 until 20) {
            mid = (l + h) / 2

            val width = TextMeasureUtil.measureWidth(
                text,
                textSize,
                mid,
                typeface = typeface
            )

            val distance = expectedWidth - width
            when {
                abs(distance) < 1 -> break

                // Assumes the measured width grows with mid, so text that is too narrow moves the
                // lower bound up.
                distance > 0 -> l = mid
                else -> h = mid
            }
        }
        return mid
    }
}
