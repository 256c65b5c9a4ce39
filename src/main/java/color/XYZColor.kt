/*
 * Converts XYZ to CIE Lab. Each axis is divided by the D65 white and then passed through a
 * cube-root pivot that has a linear segment for small ratios.
 */
package color

import kotlin.math.pow

/**
 * Below 0.008856 a line, 7.787x + 16/116, replaces the cube root; at the threshold both give about
 * 0.2069.
 */
private fun Float.pivot(): Float {
    return if (this > 0.008856f) {
        this.toDouble().pow(1 / 3.0).toFloat()
    } else {
        (this * 7.787037f) + 0.137931f
    }
}

data class XYZColor(
    val x: Float,
    val y: Float,
    val z: Float,
    val alpha: Float
) {
    fun toLAB(): LABColor {
        // Observer: 2 deg
        // Illuminant: D65
        val cX = x / 0.95047f /* D65 */
        val cY = y / 1f       /* D65 */
        val cZ = z / 1.08883f /* D65 */

        val pivotX = cX.pivot()
        val pivotY = cY.pivot()
        val pivotZ = cZ.pivot()

        // The reference white pivots to 1 on every axis, giving L 100, a 0, b 0.
        val l = 116 * pivotY - 16
        val a = 500 * (pivotX - pivotY)
        val b = 200 * (pivotY - pivotZ)

        return LABColor(l, a, b, alpha)
    }
}
