package com.garviria.renrenex.model.collage

/**
 * A normalized point representation. It contains the point x, y, and with all of them represented as ratio (0-1)
 * instead of absolute value. [UNSET] uses -1 for both ratios.
 */
data class NormalizedPoint(val xRatio: Float = 0.5f,
                           val yRatio: Float = 0.5f
) {
    val x: Float
        get() = xRatio
    val y: Float
        get() = yRatio

    init {
        // Each ratio must lie in [0, 1) or be exactly -1, as in UNSET. For example, 1f is rejected
        // and throws IllegalArgumentException.
        require(
            (xRatio >= 0.0f && xRatio < 1.0f || xRatio == -1f) &&
                    (yRatio >= 0.0f && yRatio < 1.0f || yRatio == -1f)
        )
    }

    companion object
    {
        @JvmStatic
        val UNSET: NormalizedPoint = NormalizedPoint(
            -1f,
            -1f
        )
    }
}
