/*
 * Holds a Lab colour and turns it into LCH, where chroma is the length of (a, b) and hue is its
 * angle.
 */
package color

import kotlin.math.atan2
import kotlin.math.sqrt

data class LABColor(
    val l: Float,
    val a: Float,
    val b: Float,
    val alpha: Float
) {
    fun toLCH(): LCHColor {
        val c = sqrt(a * a + b * b)
        // radians to degrees
        var h = atan2(b, a) * 57.29578f
        // Moves negative atan2 angles into 0..360, e.g. -90 becomes 270.
        h = if (h < 0) h + 360 else h

        return LCHColor(l, c, h, alpha)
    }
}
