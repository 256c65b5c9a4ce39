package animation2

import android.view.animation.Interpolator
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.exp

/**
 * Eases out past the target and settles back onto it with a small damped swing, ending exactly at
 * 1 when the input is 1.
 */
class SettleInterpolator : Interpolator {
    override fun getInterpolation(input: Float): Float {
        if (input >= 1f) return 1f
        return (1.0 - exp(-5.0 * input) * cos(2.5 * PI * input)).toFloat()
    }
}
