/*
 * Converts dp and sp to pixels with the system display metrics from Resources.getSystem(),
 * rounding through MathUtils.roundToInt.
 */
package com.garviria.util.android.ext

import android.content.res.Resources
import math.MathUtils

fun Float.floatDpToPx(): Int {
    val resources = Resources.getSystem()
    val metrics = resources.displayMetrics
    // For example, 1.5 dp at density 2.0 gives 3 px.
    return MathUtils.roundToInt(this * metrics.density)
}

fun Int.dpToPx(): Int {
    val resources = Resources.getSystem()
    val metrics = resources.displayMetrics
    return MathUtils.roundToInt(this * metrics.density)
}

fun Int.dpToPxFloat(): Float {
    val resources = Resources.getSystem()
    val metrics = resources.displayMetrics
    // The float is still a whole pixel: 3 dp at density 2.625 is 7.875, which becomes 8.0.
    return MathUtils.roundToInt(this * metrics.density).toFloat()
}

fun Int.spToPx(): Int {
    val resources = Resources.getSystem()
    val metrics = resources.displayMetrics
    // scaledDensity also includes the user's font size setting.
    return MathUtils.roundToInt(this * metrics.scaledDensity)
}

/** [value] dp in pixels, as a float. */
fun dp(value: Int): Float = value.dpToPxFloat()
