/*
 * Wraps a microsecond count as a type, with arithmetic, unit conversions and factories for other
 * units.
 */
package com.garviria.common

@JvmInline
value class MediaTime(val timeInMicro: Long): Comparable<MediaTime> {
    operator fun minus(other: MediaTime) = MediaTime(timeInMicro - other.timeInMicro)
    /**
     * Adding null returns this time unchanged.
     */
    operator fun plus(other: MediaTime?) = if (other != null) MediaTime(timeInMicro + other.timeInMicro) else this
    operator fun times(number: Int) = MediaTime(timeInMicro * number)
    /**
     * Fractional results are cut toward zero by toLong, e.g. 3 µs × 0.5 gives 1 µs.
     */
    operator fun times(number: Float) = MediaTime((timeInMicro * number).toLong())
    operator fun div(number: Int) = MediaTime(timeInMicro / number)
    operator fun div(number: Float) = MediaTime((timeInMicro / number).toLong())
    /**
     * Returns a plain ratio, e.g. 3 s / 2 s is 1.5.
     */
    operator fun div(number: MediaTime) = timeInMicro.toFloat()/number.timeInMicro
    override fun compareTo(other: MediaTime): Int = timeInMicro.compareTo(other.timeInMicro)

    /**
     * Integer division truncates, so 1999 µs gives 1 ms.
     */
    val timeInMilli get() = timeInMicro / 1000L
    val timeInNano get() = timeInMicro * 1000L

    val timeInSecond get() = this.timeInMicro / 1000000f
    val timeInSecondInt get() = timeInSecond.toInt()
    val isBeginning get() = timeInMicro == 0L

    /**
     * INVALID, at -1, fails this check.
     */
    fun isValid() = timeInMicro >= 0L

    /**
     * This time folded into one [period]: 2.5s with a 1s period is 0.5s. A period that is not
     * positive leaves the time as it is.
     */
    fun scaleTime(period: MediaTime): MediaTime =
        if (period.timeInMicro <= 0L) this else MediaTime(timeInMicro % period.timeInMicro)

    companion object {
        val BEGINNING = MediaTime(0L)
        val ZERO get() = BEGINNING
        val INVALID = MediaTime(-1L)

        // Multiplies as a Long, so very large values can overflow.
        fun MilliSecond(value: Long) = MediaTime(value * 1000)
        // The Int is widened to Long before multiplying, so values beyond Int range stay correct.
        fun MilliSecond(value: Int) = MediaTime(value * 1000L)

        /** [MilliSecond] as an extension, e.g. Random.nextInt(a, b).MilliSecond(). */
        @JvmName("milliSecondOf")
        fun Int.MilliSecond() = MediaTime(this * 1000L)

        fun Second(value: Int) = MediaTime(value * 1000000L)
        fun Second(value: Float) = MediaTime((value * 1000000L).toLong())
        fun Second(value: Long) = MediaTime(value * 1000000L)

        fun MicroSecond(value: Long) = MediaTime(value)
        // Truncates toward zero, so 1999 ns gives 1 µs.
        fun NanoSecond(value: Long) = MediaTime(value/1000)
    }
}
