/*
 * Float width and height pair with arithmetic operators, scaling and aspect-preserving fitting.
 * Equality tolerates a difference of up to 1e-6 in each side instead of exact float comparison.
 */
package com.garviria.common

import kotlin.math.abs

data class CBSizeF constructor (
    val width: Float = 0f,
    val height: Float = 0f
) {
    constructor(x: Double, y: Double) : this(x.toFloat(), y.toFloat())

    /**
     * Ratio and area are computed once at construction from the immutable sides.
     */
    val ratio: Float =  width / height

    val area: Float = width * height

    operator fun times(s: Float) = CBSizeF(width * s, height * s)

    fun scale(scale: Float) = this * scale

    /**
     * The Float times Double products are Doubles, so this goes through the secondary constructor
     * that narrows them back to Float.
     */
    fun scale(scale: Double) = CBSizeF(width * scale, height * scale)

    fun scale(scaleX: Float, scaleY: Float) = CBSizeF(width * scaleX, height * scaleY)

    operator fun plus(other: CBSizeF): CBSizeF {
        return CBSizeF(width + other.width, height + other.height)
    }

    operator fun minus(other: CBSizeF): CBSizeF {
        return CBSizeF(width - other.width, height - other.height)
    }

    operator fun unaryMinus(): CBSizeF {
        return CBSizeF(-width, -height)
    }

    override fun toString(): String {
        return "($width, $height)"
    }

    operator fun div(s: Float): CBSizeF {
        return CBSizeF(width / s, height / s)
    }

    fun unscale(scale: Float): CBSizeF {
        return CBSizeF(width / scale, height / scale)
    }

    private val precision = 1e-6

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null) return false
        if (javaClass != other.javaClass) return false
        other as CBSizeF

        if (abs(width - other.width) > precision) return false
        if (abs(height - other.height) > precision) return false

        return true
    }

    /**
     * Uses the smaller of the two frame-to-size ratios so the result fits the frame with its
     * aspect kept, growing as well as shrinking; (200, 100) into (100, 100) takes 0.5 and gives
     * (100, 50).
     */
    fun fitsInto(frameSize: CBSizeF): CBSizeF {
        val ratio = minOf(frameSize.width / width, frameSize.height / height)
        return CBSizeF(
            width = width * ratio,
            height = height * ratio
        )
    }

    fun getLongSide() = maxOf(width, height)

    fun getShortSide() = minOf(width, height)

    val longSide: Float
        @JvmName("longSideValue") get() = getLongSide()

    /** Both sides truncated to whole pixels. */
    fun toInt() = CBSize(width.toInt(), height.toInt())

    /**
     * Constant, since equals compares with a tolerance and sizes that compare equal must hash alike.
     */
    override fun hashCode(): Int {
        return 0
    }
}
