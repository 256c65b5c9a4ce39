package com.garviria.common

import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

data class CBPointF(
    val x: Float = 0f,
    val y: Float = 0f
) {
    constructor(x: Double, y: Double) : this(x.toFloat(), y.toFloat())

    operator fun plus(p: CBPointF) = CBPointF(x + p.x, y + p.y)

    operator fun minus(p: CBPointF) = CBPointF(x - p.x, y - p.y)

    operator fun unaryMinus() = CBPointF(-x, -y)

    operator fun times(s: Float) = CBPointF(x * s, y * s)

    operator fun div(s: Float) = CBPointF(x / s, y / s)

    fun scale(scale: Float) = this * scale

    /**
     * Both coordinates made non-negative.
     */
    fun abs() = CBPointF(kotlin.math.abs(x), kotlin.math.abs(y))

    fun scale(scaleX: Float, scaleY: Float) = CBPointF(x * scaleX, y * scaleY)

    /**
     * Divides by the given size, giving the point as fractions of it.
     */
    fun normalized(width: Float, height: Float) = CBPointF(x / width, y / height)

    /**
     * Squared length, for comparing lengths without a square root.
     */
    fun magnitude2(): Float = x * x + y * y

    fun length(): Float = sqrt(magnitude2())

    fun distance(p: CBPointF): Float = (this - p).length()

    /**
     * Rotates around the origin (0, 0); positive radians turn x toward y.
     */
    fun rotateRadians(radians: Float): CBPointF {
        val c = cos(radians)
        val s = sin(radians)
        return CBPointF(x * c - y * s, x * s + y * c)
    }

    fun rotateDegree(degree: Float) = rotateRadians(degree.toRadians())

    fun rotateAround(pivot: CBPointF, radians: Float) = (this - pivot).rotateRadians(radians) + pivot

    /**
     * The point on the other side of center, at the same distance.
     */
    fun mirror(center: CBPointF) = CBPointF(2 * center.x - x, 2 * center.y - y)
}
