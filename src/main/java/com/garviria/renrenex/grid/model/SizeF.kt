/*
 * Immutable float width and height pair; the derived values are recomputed on each access, and
 * every operation returns a new SizeF.
 */
package com.garviria.renrenex.grid.model

data class SizeF(
    val width: Float,
    val height: Float
) {
    val aspectRatio: Float
        get() = width / height

    val aspectRatioReciprocal: Float
        get() = height / width

    val area: Float
        get() = width * height

    /**
     * Scale the current width and height by given scale factor.
     */
    fun scale(scale: Float) = SizeF(width * scale, height * scale)

    fun scale(scaleX: Float, scaleY: Float) = SizeF(width * scaleX, height * scaleY)

    /**
     * Divides component-wise: (640, 480) / (320, 240) gives (2, 2).
     */
    operator fun div(value: SizeF): SizeF {
        return SizeF(
            width = width / value.width,
            height = height / value.height
        )
    }

    operator fun plus(value: SizeF): SizeF {
        return SizeF(
            width = width + value.width,
            height = height + value.height
        )
    }

    /**
     * A 100×90 size has ratio about 1.11, so it is neither landscape nor portrait under the
     * default thresholds.
     */
    fun isLandscape(threshold: Float = 1.2f): Boolean = aspectRatio > threshold

    fun isPortrait(threshold: Float = 0.8333333f): Boolean = aspectRatio < threshold

    /**
     * The zero constant fails this check.
     */
    fun isValid(): Boolean = width > 0 && height > 0

    companion object {
        val zero = SizeF(0f, 0f)
    }
}
