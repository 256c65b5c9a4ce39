/*
 * Float rectangle with a corner radius, whose constructor rejects any radius above half the
 * shorter side.
 */
package com.garviria.common

data class CBRoundedRectF constructor(
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float,
    val cornerRadius: Float,
) {
    /**
     * With width 10 and height 6, radius 3 passes and 3.5 throws; EMPTY passes since 0 > 0 is
     * false.
     */
    init {
        if (cornerRadius * 2 > kotlin.math.min(width, height)) {
            throw IllegalArgumentException("cornerRadius * 2 should not bigger than width or height. width: $width, height: $height, cornerRadius: $cornerRadius")
        }
    }
    val width: Float
        get() = right - left

    val height: Float
        get() = bottom - top

    fun contains(x: Float, y: Float) =
        left < right && top < bottom // check for empty first
                && x >= left && x < right && y >= top && y < bottom

    companion object {
        val EMPTY = CBRoundedRectF(0f, 0f, 0f, 0f, 0f)
    }
}
