package ui.color

/**
 * An HSV colour held as its three float values (hue 0..360, saturation and value 0..1); two
 * colours are equal when their values are.
 */
class HsvColor private constructor(val values: FloatArray) {

    fun hue(): Float = values[0]

    fun saturation(): Float = values[1]

    fun value(): Float = values[2]

    override fun equals(other: Any?): Boolean = other is HsvColor && values.contentEquals(other.values)

    override fun hashCode(): Int = values.contentHashCode()

    companion object {
        /** Hue arithmetic shared with [CBColorHSV]. */
        @JvmField
        val FACTORY = CBColorHSV.Factory

        @JvmStatic
        fun of(values: FloatArray): HsvColor = HsvColor(values)

        /**
         * Returns [values] once checked to hold exactly hue, saturation and value.
         */
        @JvmStatic
        fun checkHsv(values: FloatArray): FloatArray {
            require(values.size == 3) { "an HSV colour has 3 values, not ${values.size}" }
            return values
        }

        @JvmStatic
        fun hue(values: FloatArray): Float = values[0]
    }
}
