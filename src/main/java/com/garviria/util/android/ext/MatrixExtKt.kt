/*
 * Reads parts of a Matrix from its nine values. Callers may pass a buffer of at least nine floats
 * to reuse instead of allocating one per call. The variants on a nullable receiver return 0 for a
 * null matrix, the scale included.
 */
package com.garviria.util.android.ext

import android.graphics.Matrix
import kotlin.math.atan2
import kotlin.math.hypot

fun Matrix.getValues(values: FloatArray? = null): FloatArray {
    val values = values ?: FloatArray(9)
    getValues(values)
    return values
}

fun Matrix?.getRotation(values: FloatArray? = null): Float {
    if (this == null) return 0f
    val values = values ?: FloatArray(9)
    getValues(values)
    // Gives the angle in degrees from skewY and scaleX; a pure 90° rotation has scaleX 0 and skewY
    // 1, so atan2(1, 0) gives 90.
    return Math.toDegrees(
        atan2(
            values[Matrix.MSKEW_Y].toDouble(),
            values[Matrix.MSCALE_X].toDouble()
        )
    ).toFloat()
}

fun Matrix?.getScale(values: FloatArray? = null): Float {
    if (this == null) return 0f
    val values = values ?: FloatArray(9)
    getValues(values)
    // The length of the first row does not change under rotation; scale 2 rotated 90° has scaleX 0
    // and skewX -2, which gives 2.
    return hypot(
        values[Matrix.MSCALE_X].toDouble(),
        values[Matrix.MSKEW_X].toDouble()
    ).toFloat()
}

fun Matrix?.getTranslateX(values: FloatArray? = null): Float {
    if (this == null) return 0f
    val values = values ?: FloatArray(9)
    getValues(values)
    return values[Matrix.MTRANS_X]
}

fun Matrix?.getTranslateY(values: FloatArray? = null): Float {
    if (this == null) return 0f
    val values = values ?: FloatArray(9)
    getValues(values)
    return values[Matrix.MTRANS_Y]
}
