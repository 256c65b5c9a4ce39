/*
 * Drives a brightness filter at index 0 and a levels filter at index 1 from one intensity over
 * -100..100. These indices must follow the order returned by createSubFilters.
 */
package photo.adjustment

import com.garviria.util.Interpolator2

class DuoAdjustmentGroup : AdjustmentGroup() {
    override fun createSubFilters(): MutableList<filters.Filter> {
        return mutableListOf<filters.Filter>(
            filters.BrightnessFilter(),
            filters.LevelsFilter()
        )
    }

    fun applyIntensity(intensity: Int) {
        // Brightness uses mapRangeWithMid with low, middle and high points 0.75, 1.0 and 1.7.
        adjustSubFilter<filters.BrightnessFilter>(
            0
        ) { filter ->
            filter.setBrightness(
                Interpolator2.mapRangeWithMid(
                    intensity.toFloat(),
                    -100.0f,
                    100.0f,
                    0.75f,
                    1.0f,
                    1.7f,
                    true
                )
            )
        }
        // Levels take the opposite direction to brightness: 1.1 at the low end, 1.0 in the middle
        // and 0.84 at the high end.
        adjustSubFilter<filters.LevelsFilter>(
            1
        ) { filter ->
            filter.setLevel(
                Interpolator2.mapRangeWithMid(
                    intensity.toFloat(),
                    -100.0f,
                    100.0f,
                    1.1f, 1.0f, 0.84f, true
                )
            )
        }
    }
}
