package photo.adjustment

import com.garviria.util.Interpolator2

/**
 * Convenience structure for establishing a link between an adjustment and a single filter.
 *
 *
 * `BaseAdjustment` is responsible for creating the filter (lazily, on first access)
 * and for scaling intensity values for it.
 *
 * @param Filter The type of filter used for this adjustment.
 */
abstract class BaseAdjustment<Filter : filters.Filter> {
    val filter: Filter
        get() {
            return lazyFilter.value
        }

    /**
     * Created on first read of `filter` rather than in the constructor, so `createFilter` runs
     * after subclass initialization. Kotlin's default `lazy` is synchronized.
     */
    private val lazyFilter: Lazy<Filter> = lazy<Filter> { createFilter() }

    fun scaleIntensity(intensity: Int, maxValue: Float): Float {
        // Zero passes, and a negative `maxValue` throws IllegalStateException.
        check(maxValue >= 0.0f) { "maxValue should be positive" }

        return Interpolator2.mapRange(
            intensity.toFloat(), -100.0f, 100.0f,
            -maxValue, maxValue, true
        )
    }

    abstract fun createFilter(): Filter

    companion object
}
