/*
 * Sets both temperature and tint of one temperature filter from a single intensity over -100..100.
 * Temperature uses the points 4300, 5000 and 7500, and tint uses -50, 0 and 0.
 */
package photo.adjustment

import com.garviria.util.Interpolator2

class WhiteBalanceAdjustment : BaseAdjustment<filters.TemperatureFilter>() {
    override fun createFilter(): filters.TemperatureFilter {
        return filters.TemperatureFilter()
    }

    fun applyIntensity(intensity: Int) {
        val temperature = Interpolator2.mapRangeWithMid(
            intensity.toFloat(), -100.0f, 100.0f,
            4300.0f, 5000.0f, 7500.0f, true
        )
        val tint = Interpolator2.mapRangeWithMid(
            intensity.toFloat(), -100.0f, 100.0f,
            -50.0f, 0.0f, 0.0f, true
        )

        filter.setTemperature(temperature)
        filter.setTint(tint)
    }
}
