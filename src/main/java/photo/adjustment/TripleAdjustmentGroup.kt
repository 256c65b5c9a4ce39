/*
 * Puts a tint filter between two color balance filters. All three are set from s = intensity/100,
 * with each value lerped between its s = 0 and s = 1 value, and indices 0–2 must match
 * createSubFilters.
 */
package photo.adjustment

import com.garviria.util.Interpolator2

class TripleAdjustmentGroup : AdjustmentGroup() {
    
    override fun createSubFilters(): MutableList<filters.Filter> {
        return mutableListOf<filters.Filter>(
            filters.ColorBalanceFilter(),
            filters.TintFilter(),
            filters.ColorBalanceFilter()
        )
    }

    fun applyIntensity(intensity: Int) {
        // For example, intensity 50 gives s = 0.5, so the first filter gets balance 0.7 and
        // strength 0.35.
        val s = (intensity / 100.0f)

        adjustSubFilter<filters.ColorBalanceFilter>(
            0
        ) { filter ->
            filter.setBalance(Interpolator2.lerp(1.0f, 0.4f, s, true))
            filter.setStrength(Interpolator2.lerp(0.0f, 0.7f, s, true))
        }
        // Tint moves from 0 to -0.18 as s rises, while amount stays at 0.
        adjustSubFilter<filters.TintFilter>(
            1
        ) { filter ->
            filter.setTint(Interpolator2.lerp(0.0f, -0.18f, s, true))
            filter.setAmount(0.0f)
        }

        // The second balance filter goes further than the first, reaching balance 0.53 and
        // strength 0.91 at s = 1.
        adjustSubFilter<filters.ColorBalanceFilter>(
            2
        ) { filter ->
            filter.setBalance(
                Interpolator2.lerp(
                    1.0f,
                    0.53f,
                    s, true
                )
            )
            filter.setStrength(
                Interpolator2.lerp(
                    0.0f,
                    0.91f,
                    s, true
                )
            )
        }
    }
}
