/*
 * Holds hue, saturation, value and alpha, and builds one from a packed colour int via
 * Color.colorToHSV.
 */
package color

import android.graphics.Color

data class HSVColor(
    val h: Float,
    val s: Float,
    val v: Float,
    val alpha: Float) {

    companion object {
        /**
         * Plain |hue1 - hue2| with no wrap at 360, so 350 and 10 give 340.
         */
        fun absDifference(hue1: Float, hue2: Float) = maxOf(hue1 - hue2, hue2 - hue1)

        fun fromColor(color: Int): HSVColor {
            val hsv = FloatArray(3)
            Color.colorToHSV(color, hsv)
            return HSVColor(hsv[0], hsv[1], hsv[2], Color.alpha(color) / 255f)
        }
    }
}
