/*
 * Fixes color balance at 1 and sets strength to intensity/100, so intensity 50 gives strength 0.5.
 */
package photo.adjustment

class ClarityAdjustment : BaseAdjustment<filters.ColorBalanceFilter>() {
    override fun createFilter(): filters.ColorBalanceFilter {
        return filters.ColorBalanceFilter()
    }

    fun applyIntensity(intensity: Int) {
        filter.setBalance(1.0f)
        filter.setStrength((intensity / 100.0f))
    }
}
