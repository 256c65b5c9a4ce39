package ui.color

import app.util.positiveFloatMod

/**
 * A color as HSV float values: hue, saturation and value (brightness).
 */
@Suppress("unused")
@JvmInline
value class CBColorHSV(
    private val floatArray: FloatArray,
) {
    val hue: Float get() = floatArray[0]

    val value: Float get() = floatArray[2]

    companion object Factory {
        /**
         * @return min distance which is between 0 and 180
         */
        fun hueDistance(hue1: Float, hue2: Float): Float {
            // Takes the smaller of the two directional differences, each passed through
            // positiveFloatMod with 360.
            return minOf(
                (hue1 - hue2).positiveFloatMod(360f),
                (hue2 - hue1).positiveFloatMod(360f),
            )
        }
    }
}
