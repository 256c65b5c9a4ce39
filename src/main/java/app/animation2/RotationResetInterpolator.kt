package app.animation2

import android.animation.TimeInterpolator
import app.interpolator.InterpolatorFactory

/**
 * The curve of a rotation easing back to rest: the app's default spring, which settles with a
 * small sway.
 */
class RotationResetInterpolator : TimeInterpolator by InterpolatorFactory.defaultSpring()
