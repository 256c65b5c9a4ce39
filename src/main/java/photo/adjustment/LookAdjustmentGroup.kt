/*
 * Sets hue, gamma and brightness filters at indices 0, 1 and 2 from one intensity. These indices
 * must stay in step with createSubFilters.
 */
package photo.adjustment

import com.garviria.util.Interpolator2

class LookAdjustmentGroup : AdjustmentGroup() {
    override fun createSubFilters(): List<filters.Filter> {
        return mutableListOf<filters.Filter>(
            filters.HueFilter(),
            filters.GammaFilter(),
            filters.BrightnessFilter()
        )
    }

    fun applyIntensity(intensity: Int) {
        // Hue and gamma go through scaleIntensity, which maps -100..100 onto ±0.21 and ±0.16
        // respectively, so 50 gives a hue of 0.105.
        adjustSubFilter<filters.HueFilter>(
            0
        ) { filter -> filter.setHue(scaleIntensity(intensity, 0.21f)) }
        adjustSubFilter<filters.GammaFilter>(
            1
        ) { filter ->
            filter.setGamma(
                scaleIntensity(
                    intensity,
                    0.16f
                )
            )
        }
        // The low and middle points are both 1.0, so only the range toward the high point of 1.43
        // varies brightness.
        adjustSubFilter<filters.BrightnessFilter>(
            2
        ) { filter ->
            filter.setBrightness(
                Interpolator2.mapRangeWithMid(
                    intensity.toFloat(),
                    -100.0f,
                    100.0f,
                    1.0f, 1.0f, 1.43f, true
                )
            )
        }
    }
}
