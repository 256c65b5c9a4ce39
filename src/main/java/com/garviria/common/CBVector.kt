/*
 * Treats a pair of points as the vector from p1 to p2 and compares two such vectors by angle and
 * length.
 */
package com.garviria.common

import kotlin.math.atan2
import kotlin.math.sqrt

class CBVector(val p1: CBPointF, val p2: CBPointF) {
    fun magnitude2(): Float = toPoint().magnitude2()
    fun toPoint(): CBPointF = p2 - p1
    fun angleTo(other: CBVector): Double {
        val thisPoint = this.toPoint()
        val otherPoint = other.toPoint()
        // Neither angle is wrapped, so the difference can lie anywhere in about -2π to 2π.
        return atan2(otherPoint.y.toDouble(), otherPoint.x.toDouble()) - atan2(thisPoint.y.toDouble(), thisPoint.x.toDouble())
    }
    fun scaleTo(other: CBVector): Double {
        // A zero-length this vector gives Infinity or NaN.
        return sqrt( other.toPoint().magnitude2().toDouble() / this.toPoint().magnitude2())
    }
}
