/*
 * Sets a temperature filter's tint through scaleIntensity, mapping -100..100 onto -60..60, so 50
 * gives 30.
 */
package photo.adjustment

class SaturationAdjustment : BaseAdjustment<filters.TemperatureFilter>() {
    override fun createFilter(): filters.TemperatureFilter {
        return filters.TemperatureFilter()
    }

    fun applyIntensity(intensity: Int) {
        filter.setTint(scaleIntensity(intensity, 60.0f))
    }
}
