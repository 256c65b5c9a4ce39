/*
 * Android animation Interpolator with both parameters widened to Double; at t = 0 the exponential
 * and cosine both equal 1, so output starts at 0.
 */
package app.animation4

class SpringInterpolator(damping: Float, velocity: Float) : android.view.animation.Interpolator {

    private val damping: Double = damping.toDouble()

    private val velocity: Double = velocity.toDouble()

    // Exponentially decaying cosine oscillation that settles at 1
    override fun getInterpolation(t: Float): Float {
        return 1 - Math.pow(Math.E, -damping * t.toDouble()).times(Math.cos(velocity * t.toDouble())).toFloat()
    }

}
