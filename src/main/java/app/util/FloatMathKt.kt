package app.util

import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.pow
import kotlin.math.sign
import kotlin.random.Random
import kotlin.math.round
import kotlin.math.truncate

/**
 * Randomly make this number negative
 */
fun Float.randomlyNegate(): Float = if (Random.nextBoolean()) -1 * this else this

/**
 * Round this [Float] up to the next [Int]
 */
fun Float.ceilToInt(): Int {
    return ceil(this).toInt()
}

fun Float.truncateToDecimals(decimals: Int): Float {
    require(decimals >= 0)
    val scale = 10.0.pow(decimals).toFloat()
    // truncate rounds toward zero, so -1.25 with 1 decimal gives -1.2.
    return truncate(this * scale) / scale
}

fun Float.isWithinTolerance(another: Float, tolerance: Float) : Boolean =
        (another + tolerance >= this) && (another - tolerance <= this)

val Int.isEven get() = this % 2 == 0
val Int.isOdd get() = this % 2 != 0


/**
 * Remainder of the division that is never negative for a non-negative [divisor].
 */
infix fun Float.positiveFloatMod(divisor: Float): Float {
    // Written as a negated >= so that a NaN divisor is rejected too.
    if (!(divisor >= 0.0)) throw IllegalArgumentException("negative divisor in positiveMod is meaningless")
    val modded = this % divisor;
    // A remainder opposite in sign to the divisor is shifted up once: -1 with divisor 3 gives 2.
    return if (modded != 0F && sign(modded) != sign(divisor)) { modded + divisor;
    } else {modded}
}

/**
 * Remainder of the division that is never negative for a non-negative [divisor].
 */
infix fun Long.positiveLongMod(divisor: Long): Long {
    // A zero divisor passes this check, and the Long % below then throws ArithmeticException.
    if (divisor < 0.0) throw IllegalArgumentException("negative divisor in positiveMod is meaningless")
    val modded = this % divisor;
    // The shifted mask is all ones only when modded is non-zero and differs in sign from divisor,
    // so divisor is added: -7 and 3 give -1 + 3 = 2.
    return if (modded + (((modded xor divisor) and (-modded or modded)) shr 63 and divisor) < 0L)
                modded + (((modded xor divisor) and (-modded or modded)) shr 63 and divisor) + divisor
            else modded + (((modded xor divisor) and (-modded or modded)) shr 63 and divisor)
}

/**
 * Round to certain decimals
 */
fun Double.roundToDecimals(decimals: Int): Double {
    require(decimals >= 0)
    val scale = 10.0.pow(decimals)
    return round(scale * this) / scale
}
