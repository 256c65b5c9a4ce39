/*
 * Lerps color balance from 1 down to 0 as intensity goes from 0 to 100, so 50 gives 0.5, with
 * strength held at 0.
 */
package photo.adjustment

import com.garviria.util.Interpolator2

class TemperatureAdjustment : BaseAdjustment<filters.ColorBalanceFilter>() {
    override fun createFilter(): filters.ColorBalanceFilter {
        return filters.ColorBalanceFilter()
    }

    fun applyIntensity(intensity: Int) {
        val temperature =
            Interpolator2.lerp(1f, 0f, intensity / 100f, true)

        filter.setBalance(temperature)
        filter.setStrength(0f)
    }
}
