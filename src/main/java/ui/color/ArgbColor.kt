package ui.color

import android.annotation.SuppressLint
import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils
import math.MathUtils

/**
 * An ARGB color value, packed into an [Int] by an inline class.
 */
@Suppress("unused")
@JvmInline
value class ArgbColor internal constructor(
    val value: Int,
) {

    companion object Factory {
        private val WHITE = ArgbColor(Color.WHITE)

        fun argb(alpha: Int, red: Int, green: Int, blue: Int): ArgbColor {
            // Components are not masked, so each must be in 0..255 or it spills into the next
            // channel.
            return ArgbColor((alpha shl 24) or (red shl 16) or (green shl 8) or blue)
        }

        /**
         * Parses "#RRGGBB" or "#AARRGGBB"; "#RRGGBB" is taken as fully opaque.
         */
        fun parseHex(colorString: String): ArgbColor {
            require(colorString.startsWith('#')) { "color string should start with #" }
            val hex = colorString.substring(1)

            // Parsed as Long so eight hex digits fit; non-hex text throws NumberFormatException.
            val hexInt = hex.toLong(16)
            val argb = when (colorString.length) {
                // Six digits get alpha 0xFF, so "#FF0000" becomes 0xFFFF0000.
                7/*#RRGGBB*/ -> hexInt or 0xFF000000
                9/*#AARRGGBB*/ -> hexInt
                else -> throw IllegalArgumentException("Unknown color")
            }.toInt()

            return ArgbColor(argb)
        }

        fun fromRaw(argb: Int): ArgbColor = ArgbColor(argb)

        /** One packed ARGB int, as Background.fromColor and BorderPicker pass it. */
        fun of(@ColorInt argb: Int): ArgbColor = ArgbColor(argb)

        fun fromHsl(hsl: FloatArray): ArgbColor {
            return ArgbColor(ColorUtils.HSLToColor(hsl))
        }

        /**
         * Components in 0..1, ordered red, green, blue and optionally alpha.
         */
        fun fromFloatArray(arr: FloatArray): ArgbColor {
            return of(*arr.map { MathUtils.roundToInt(it * 255) }.toIntArray())
        }

        /**
         * Components ordered red, green, blue and optionally alpha; any other size gives a transparent color.
         */
        fun of(vararg colorArray: Int): ArgbColor {
            // Any size other than three or four gives transparent black.
            if (colorArray.size != 3 && colorArray.size != 4) {
                return ArgbColor(Color.TRANSPARENT)
            }
            return argb(
                alpha = if (colorArray.size == 4) colorArray[3] else 255,
                red = colorArray[0],
                green = colorArray[1],
                blue = colorArray[2],
            )
        }
    }

    /**
     * Unsigned shift keeps alpha in 0..255 even when the sign bit is set, so -1 gives 255.
     */
    val alpha: Int get() = (value ushr 24)

    val red: Int get() = value shr 16 and 0xFF

    val green: Int get() = (value shr 8) and 0xFF

    val blue: Int get() = value and 0xFF

    val alphaFloat: Float get() = alpha.div(255F)

    val redFloat: Float get() = red.div(255F)

    val greenFloat: Float get() = green.div(255F)

    val blueFloat: Float get() = blue.div(255F)

    fun isTransparent(): Boolean {
        return alpha == 0
    }

    @SuppressLint("UseKtx")
    fun isColorful(): Boolean {
        // Transparent, gray and black colors count as not colorful; anything else needs saturation
        // and value above zero.
        if (Color.alpha(value) == 0) return false
        val hsv = FloatArray(3).also { Color.colorToHSV(value, it) }
        val s = hsv[1]
        val v = hsv[2]
        return s != 0f && v != 0f
    }

    fun toFloatRgb(): FloatArray {
        return floatArrayOf(redFloat, greenFloat, blueFloat)
    }

    /**
     * @return [FloatArray] like {0-360degree, 0-100%, 0-100%, alpha}
     */
    fun toHsl(existingFloatArray: FloatArray? = null): FloatArray {
        val hsl = existingFloatArray ?: FloatArray(4)
        // Alpha goes in before colorToHSL, which fills only the first three entries; a passed
        // array needs at least four.
        hsl[3] = alpha.div(255F)
        ColorUtils.colorToHSL(value, hsl)
        return hsl
    }

    /**
     * the floats are {0-360degree, 0-100%, 0-100%, alpha}
     */
    fun toHsv(existingFloatArray: FloatArray? = null): FloatArray {
        val hsv = existingFloatArray ?: FloatArray(4)
        hsv[3] = alphaFloat
        Color.colorToHSV(value, hsv)
        return hsv
    }

    fun toFloatArray(existingFloatArray: FloatArray? = null): FloatArray {
        val result = existingFloatArray ?: FloatArray(4)
        result[0] = redFloat
        result[1] = greenFloat
        result[2] = blueFloat
        result[3] = alphaFloat
        return result
    }

    /**
     * @return a 6 char hex string of the RGB part, format is like "RRGGBB"
     */
    fun toHexString(): String {
        // The mask drops alpha, so 0x80FF0000 gives "FF0000".
        return String.format("%06X", 0xFFFFFF and value)
    }

    /**
     * Picks [darkColor] for light colors and [lightColor] for dark ones; a transparent color gets [darkColor].
     */
    fun contrastColor(
        @ColorInt lightColor: Int = Color.WHITE,
        @ColorInt darkColor: Int = Color.BLACK,
    ): Int {
        // Only the exact value 0 counts here; other fully transparent colors are weighed by their
        // RGB.
        if (value == Color.TRANSPARENT) return darkColor
        // Weighted brightness in 0..255; yellow gives 0.299*255 + 0.587*255 ≈ 226, above 186, so
        // darkColor.
        val gray = (0.299 * Color.red(value) + 0.587 * Color.green(value) +
                0.114 * Color.blue(value))
        return if (gray > 186.0) darkColor else lightColor
    }

    fun grayscale(): ArgbColor {
        // The source alpha is dropped; the gray result is always opaque.
        val rFloat = (red * 0.299) + (green * 0.587) + (blue * 0.114)
        val r = rFloat.toInt()
        return argb(alpha = 255, red = r, green = r, blue = r)
    }

    override fun toString(): String {
        return String.format("#%06X", 0xFFFFFF and value)
    }
}
