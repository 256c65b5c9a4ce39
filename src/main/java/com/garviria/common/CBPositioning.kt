package com.garviria.common

/**
 * Converts through Double for Math and narrows back, so results carry Float precision.
 */
fun Float.toDegree(): Float {
    return Math.toDegrees(this.toDouble()).toFloat()
}

fun Float.toRadians(): Float {
    return Math.toRadians(this.toDouble()).toFloat()
}
