/*
 * Maps intensity over -100..100 to a shadows value with low, middle and high points -0.9, 0.0 and
 * 0.4.
 */
package photo.adjustment

import com.garviria.util.Interpolator2

class ShadowAdjustment : BaseAdjustment<filters.ShadowsFilter>() {
    public override fun createFilter(): filters.ShadowsFilter {
        return filters.ShadowsFilter()
    }

    fun applyIntensity(intensity: Int) {
        val shadows = Interpolator2.mapRangeWithMid(
            intensity.toFloat(), -100.0f, 100.0f,
            -0.9f, 0.0f, 0.4f, true
        )

        filter.setShadows(shadows)
    }
}
