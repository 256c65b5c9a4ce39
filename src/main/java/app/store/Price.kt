/*
 * Holds a price as optional localized text plus a USD amount, with a free check, display text and
 * value equality.
 */
package app.store

class Price(
    private val localizedText: String?,
    val amountInUSD: Float
) {
    /**
     * Free when there is no localized text, even if the amount is positive, or when the amount is
     * exactly zero; Price(null, 1.99f) counts as free.
     */
    val isFree: Boolean
        get() = localizedText == null || amountInUSD == 0f

    /**
     * With no localized text, falls back to the float's own text, so Price(null, 1.5f) shows 1.5.
     */
    val displayText: String
        get() = localizedText ?: amountInUSD.toString()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Price) return false
        if (localizedText != other.localizedText) return false
        // compareTo treats NaN as equal to itself and 0.0 as different from -0.0, which matches
        // the Float.hashCode used below.
        if (amountInUSD.compareTo(other.amountInUSD) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        var result = localizedText?.hashCode() ?: 0
        result = 31 * result + amountInUSD.hashCode()
        return result
    }

    override fun toString(): String {
        return "Price(localizedText=$localizedText, " +
            "amountInUSD=$amountInUSD)"
    }
}
