/*
 * Drives a grain filter's intensity from the adjustment value, lerping from 0 to 0.9 as intensity
 * goes from 0 to 100.
 */
package photo.adjustment

import com.garviria.util.Interpolator2

class BlurAdjustment : BaseAdjustment<filters.GrainFilter>() {
    override fun createFilter(): filters.GrainFilter {
        return filters.GrainFilter()
    }

    fun applyIntensity(intensity: Int) {
        // For example, 50 gives 0.45.
        val blurIntensity = Interpolator2.lerp(0f, 0.9f, intensity / 100f, true)

        filter.setIntensity(blurIntensity)
    }
}
