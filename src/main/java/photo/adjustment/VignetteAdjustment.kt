/*
 * Creates a vignette centred at (0.5, 0.5) with start 0.3 and end 0.75, then lets intensity widen
 * the band between start and end.
 */
package photo.adjustment

import android.graphics.PointF
import com.garviria.util.Interpolator2

class VignetteAdjustment : BaseAdjustment<filters.VignetteFilter>() {
    override fun createFilter(): filters.VignetteFilter {
        return filters.VignetteFilter(
            PointF(0.5f, 0.5f),
            floatArrayOf(0f, 0f, 0f),
            0.3f, 0.75f
        )
    }

    fun applyIntensity(intensity: Int) {
        val fIntensity = (intensity / 100.0f)

        // At intensity 0, start and end both sit at 0.75; at 50 they spread to 0.525 and 0.875.
        filter.setStart(
            Interpolator2.lerp(
                0.75f,
                0.3f,
                fIntensity
            )
        )
        filter.setEnd(
            Interpolator2.lerp(
                0.75f,
                1.0f,
                fIntensity
            )
        )
    }
}
