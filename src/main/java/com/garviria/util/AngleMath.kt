/*
 * Radian angle helpers and tolerance comparisons; snapAngle builds on normalizeAngle, which folds
 * any angle into (-π, π] by taking atan2 of its sine and cosine.
 */
package com.garviria.util

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin

object AngleMath{
    fun isNearlyEqualDouble(a: Double, b: Double, eps: Double): Boolean {
        return abs(a - b) < eps
    }

    @JvmStatic
    fun isNearlyEqual(a: Float, b: Float, eps: Float): Boolean {
        return abs(a - b) < eps
    }


    /**
     * Given a list size, return a distance-to-center-first spiralingly distributed (average at the center) index list
     *
     * Eg: If size is 6, return 3, 2, 4, 1, 5, 0
     */
    @JvmStatic
    fun spiralIndices(size: Int): List<Int> {
        if (size == 0) return emptyList()
        val list = mutableListOf<Int>()

        var cur = size / 2
        list.add(cur)
        var step = -1
        var factor = -1
        // Steps flip sign and grow by one (-1, +2, -3, ...), so a size of 5 gives 2, 1, 3, 0, 4.
        for (i in 0 until (size - 1)) {
            cur += step
            list.add(cur)
            factor *= -1
            step = factor * (abs(step) + 1)
        }

        return list
    }

    @JvmStatic
    fun normalizeAngle(angle: Float): Float {
        return atan2(sin(angle.toDouble()), cos(angle.toDouble())).toFloat()
    }

    fun snapAngle(radians: Float, radius: Float, threshold: Float): Float {
        // This is the nearest multiple of π/2. It snaps when diff × radius (an arc length) is at
        // most threshold: for 1.5 rad and radius 100, the target is π/2 and the arc is about 7.1,
        // so a threshold of 10 snaps.
        val target =
            floor(((radians + (PI / 4).toFloat()) / (PI / 2).toFloat())) * (PI / 2).toFloat()
        return normalizeAngle(
            if (abs(radians - target) * radius <= threshold) target else radians
        )
    }
}
