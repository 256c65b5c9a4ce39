/*
 * Holds four per-side margin values immutably; enlarge and shrink return a new margin with the
 * same amount added to or taken from every side.
 */
package com.garviria.common

data class CBMargin(
    val left: Float,
    val right: Float,
    val top: Float,
    val bottom: Float
) {
    @Suppress("MemberVisibilityCanBePrivate")
    companion object {
        val Zero = CBMargin(
            left = 0f,
            right = 0f,
            top = 0f,
            bottom = 0f
        )
    }

    fun enlarge(value: Float): CBMargin {
        return CBMargin(
            left = left + value,
            right = right + value,
            top = top + value,
            bottom = bottom + value
        )
    }

    /**
     * Nothing is clamped: shrinking a 2f margin by 5f gives -3f on each side.
     */
    fun shrink(value: Float): CBMargin {
        return CBMargin(
            left = left - value,
            right = right - value,
            top = top - value,
            bottom = bottom - value
        )
    }
}
