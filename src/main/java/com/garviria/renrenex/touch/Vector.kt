package com.garviria.renrenex.touch

import com.garviria.common.CBPointF
import kotlin.math.atan2
import kotlin.math.sqrt

/**
 * A Vector represents a vector from start point to end point.
 */
data class Vector(val p1: CBPointF, private val p2: CBPointF) {
    private fun delta(): CBPointF = p2 - p1

    /**
     * Returns the radians of an angle that we need to rotate
     * to calibrate this [Vector] with another [Vector].
     */
    fun rotationTo(other: Vector): Float {
        val myDelta = this.delta()
        val otherDelta = other.delta()
        val myAngle = atan2(myDelta.y.toDouble(), myDelta.x.toDouble()).toFloat()
        val otherAngle = atan2(otherDelta.y.toDouble(), otherDelta.x.toDouble()).toFloat()
        // This is not wrapped, so the result can lie anywhere in (-2π, 2π), not just within one
        // half-turn.
        return otherAngle - myAngle
    }

    /**
     * Returns the number of this [Vector] to be multiplied to calibrate this [Vector] with
     * another [Vector].
     */
    fun scaleTo(other: Vector): Float {
        val dest = other.delta()
        val source = this.delta()
        // Squared magnitudes need only one square root. For example, (3,4) to (6,8) gives 100/25 =
        // 4, so the scale is 2.
        val scale2 = dest.magnitude2() / source.magnitude2()
        return sqrt(scale2)
    }

    override fun toString(): String = "Vector(p1=$p1, p2=$p2)"
}
