/*
 * Passes the value through unchanged outside the snap band and the two exact marks. Leaving them
 * clears the throttle's triggered flag through the one shared HapticThrottle.
 */
package com.garviria.renrenex.textpicker

import android.view.View

import com.garviria.widget.view.HapticThrottle
import com.garviria.widget.view.ViewValueTransform

/**
 * A transformer that snaps slider values near 0 to 0 and triggers haptic feedback at 0, 1 and -0.15
 */
class SnapSliderListener : ViewValueTransform {

    companion object

    private val snapper = HapticThrottle()

    override fun transform(view: View, fraction: Float): Float {
        return when {
            (fraction in -0.0075f..0.05f) -> {
                snapper.triggerHaptic(view)
                0f
            }
            (fraction == 1f || fraction == -0.15f) -> {
                snapper.triggerHaptic(view)
                fraction
            }
            else -> {
                snapper.setTriggered(false)
                fraction
            }
        }
    }

}
