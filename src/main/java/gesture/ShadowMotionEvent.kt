/*
 * Holds a masked action together with each pointer's down coordinates and their focus point, and
 * compares instances by value.
 */
package gesture

/**
 * With xs of 10 and 30 the default focus X is 20. Empty arrays give 0f divided by 0, which is NaN.
 */
data class ShadowMotionEvent(
    private val maskedAction: Int,
    private val downXs: FloatArray,
    private val downYs: FloatArray,
    // The focus defaults to the mean of the down positions.
    val downFocusX: Float = downXs.sum() / downXs.size,
    val downFocusY: Float = downYs.sum() / downYs.size,
) {
    /**
     * Written by hand because generated data-class equality compares arrays by reference;
     * contentEquals compares their elements instead.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ShadowMotionEvent

        if (maskedAction != other.maskedAction) return false
        if (!downXs.contentEquals(other.downXs)) return false
        if (!downYs.contentEquals(other.downYs)) return false
        if (downFocusX != other.downFocusX) return false
        return downFocusY == other.downFocusY
    }

    /**
     * Mixes the same five fields that equals compares, using contentHashCode for the arrays, so
     * equal events get equal hashes.
     */
    override fun hashCode(): Int {
        var result = maskedAction
        result = 31 * result + downXs.contentHashCode()
        result = 31 * result + downYs.contentHashCode()
        result = 31 * result + downFocusX.hashCode()
        result = 31 * result + downFocusY.hashCode()
        return result
    }
}
