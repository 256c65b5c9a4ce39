/*
 * Builds easing interpolators from cubic Bézier control points and spring interpolators from
 * damping and velocity, caching each one under a string key made from its parameters. Every named
 * easing and defaultSpring goes through cubicBezier or spring, so repeated calls with equal
 * parameters share one instance while the cache still holds it.
 */
package app.interpolator

import android.view.animation.Interpolator
import android.view.animation.PathInterpolator
import app.animation4.SpringInterpolator
import com.garviria.util.debug.logDebugWithTag
import java.util.WeakHashMap

/**
 * Cached interpolator factory using [PathInterpolator] for easing curves
 * and [SpringInterpolator] for springs.
 */
object InterpolatorFactory {

    /**
     * Keys are held weakly, so the garbage collector may drop an entry; getOrCreate then builds
     * and logs a fresh instance.
     */
    private val interpolatorCache = WeakHashMap<String, Interpolator>()

    private fun getOrCreate(key: String, create: () -> Interpolator): Interpolator =
        interpolatorCache.getOrPut(key) {
            create().also { logDebugWithTag("$key created", "InterpolatorFactory") }
        }

    fun easeInStrong(): Interpolator = cubicBezier(1f, 0f, 1f, 0f)

    /**
     * The key uses each Float's toString, so (0.42f, 0f, 1f, 1f) maps to path_0.42_0.0_1.0_1.0.
     */
    fun cubicBezier(controlX1: Float, controlY1: Float, controlX2: Float, controlY2: Float): Interpolator =
        getOrCreate("path_${controlX1}_${controlY1}_${controlX2}_${controlY2}") {
            PathInterpolator(controlX1, controlY1, controlX2, controlY2)
        }

    fun easeInOutSine(): Interpolator = cubicBezier(0.42f, 0f, 1f, 1f)

    fun easeInQuad(): Interpolator = cubicBezier(0.32f, 0f, 0.67f, 0f)

    fun easeInOutCubic(): Interpolator = cubicBezier(0.65f, 0f, 0.35f, 1f)

    fun easeInOutQuad(): Interpolator = cubicBezier(0.37f, 0f, 0.63f, 1f)

    fun easeInOutQuint(): Interpolator = cubicBezier(0.12f, 0f, 0.39f, 0f)

    fun easeOutCubic(): Interpolator = cubicBezier(0.33f, 1f, 0.68f, 1f)

    fun easeOutQuad(): Interpolator = cubicBezier(0.5f, 1f, 0.89f, 1f)

    /** The factory itself, for callers that write InterpolatorFactory.instance. */
    val instance: InterpolatorFactory
        get() = this

    fun easeOutQuint(): Interpolator = cubicBezier(0.61f, 1f, 0.88f, 1f)

    fun spring(
        damping: Float,
        velocity: Float,
    ): Interpolator =
        getOrCreate("spring_${damping}_${velocity}") {
            SpringInterpolator(damping, velocity)
        }

    fun defaultSpring(): Interpolator = spring(8f, 5f)
}
