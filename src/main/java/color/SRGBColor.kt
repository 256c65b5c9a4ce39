/*
 * Holds an sRGB colour with channels nominally in 0..1. It converts to HSV directly, or to LCH
 * through linear RGB, XYZ and Lab in turn. Alpha passes through every step unchanged.
 */
package color

import kotlin.math.abs
import kotlin.math.pow

data class sRGBColor(
    val r: Float,
    val g: Float,
    val b: Float,
    val alpha: Float
) {

    /**
     * Applies the sRGB transfer curve to the magnitude and then restores the sign, so negative
     * inputs mirror positive ones.
     */
    private fun Float.linearize(): Float {
        val result = abs(this).let {
            if (it > 0.04045) {
                ((it + 0.055) / 1.055).pow(2.4).toFloat()
            } else {
                it / 12.92f
            }
        }
        return when {
            this > 0 -> result
            else -> -1 * result
        }
    }

    private fun hueOf(
        r: Float,
        g: Float,
        b: Float,
        max: Float,
        min: Float
    ): Float {
        val delta = max - min

        if (max == min) {
            return 0f
        } else if (max == r) {
            // Hue comes back as a fraction of a turn, not degrees. Degrees are truncated to Int,
            // taken mod 360 and divided by 360; e.g. r=1, g=0, b=0.5 gives -30, then -0.083, so it
            // can be negative.
            return ((60 * ((g - b) / delta)).toInt() % 360 / 360f)
        } else if (max == g) {
            return ((60 * (2 + (b - r) / delta)).toInt() % 360 / 360f)
        } else if (max == b) {
            return ((60 * (4 + (r - g) / delta)).toInt() % 360 / 360f)
        }

        return 0f
    }

    fun toHSV(): HSVColor {
        val max = maxOf(r, g, b)
        val min = minOf(r, g, b)

        val h = hueOf(r, g, b, max, min)
        // Equals (max - min) / max; black (max 0) returns 0 instead of dividing by zero.
        val s = if (max == 0f) 0f else  1f - (min / max)
        val v = max

        return HSVColor(h, s, v, alpha)
    }

    fun toXYZ(): XYZColor {
        val r = r.linearize()
        val g = g.linearize()
        val b = b.linearize()

        // sRGB D65 matrix; white (1, 1, 1) gives about (0.9505, 1.0000, 1.0890), matching the
        // reference white used in XYZColor.toLAB.
        val x = (r * 0.412424f) + (g * 0.357579f) + (b * 0.180464f)
        val y = (r * 0.212656f) + (g * 0.715158f) + (b * 0.0721856f)
        val z = (r * 0.0193324f) + (g * 0.119193f) + (b * 0.950444f)

        return XYZColor(x, y, z, alpha)
    }

    fun toLAB(): LABColor {
        return toXYZ().toLAB()
    }

    fun toLCH(): LCHColor {
        return toLAB().toLCH()
    }
}
