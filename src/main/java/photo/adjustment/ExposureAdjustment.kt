/*
 * Maps intensity over -100..100 to a levels value with low, middle and high points 0.0, 0.8 and
 * 1.8.
 */
package photo.adjustment

import com.garviria.util.Interpolator2

class ExposureAdjustment : BaseAdjustment<filters.LevelsFilter>() {
    override fun createFilter(): filters.LevelsFilter {
        return filters.LevelsFilter()
    }

    fun applyIntensity(intensity: Int) {
        val exposure = Interpolator2.mapRangeWithMid(
            intensity.toFloat(), -100.0f, 100.0f,
            0.0f, 0.8f, 1.8f, true
        )

        filter.setLevel(exposure)
    }
}
