package math

import kotlin.math.ceil
import kotlin.math.ln
import kotlin.math.roundToInt

object MathUtils {
    /**
     * Rounds half up, as Math.round does: 1.5 gives 2 and -1.5 gives -1.
     */
    @JvmStatic
    fun roundToInt(value: Float): Int = Math.round(value)

    /**
     * The smallest whole number not below value: 1.2 gives 2 and -1.2 gives -1.
     */
    @JvmStatic
    fun roundUpToInt(value: Float): Int = ceil(value).roundToInt()

    /**
     * The logarithm of value to the given base: logBase(8f, 2f) gives 3.
     */
    @JvmStatic
    fun logBase(value: Float, base: Float): Float = ln(value) / ln(base)
}

/** The nearest whole pixel, rounding half up as [MathUtils.roundToInt] does. */
fun Float.roundToPixel(): Int = MathUtils.roundToInt(this)
