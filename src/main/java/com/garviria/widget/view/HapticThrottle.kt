/*
 * Throttles haptic pulses: triggerHaptic fires only when the triggered flag is clear and the time
 * elapsed since the last pulse exceeds 500.
 */
package com.garviria.widget.view

import android.view.HapticFeedbackConstants
import android.view.View
import com.garviria.util.TimeUtil

/**
 * Objects in control of how frequent can the haptics feedback be triggered
 */
class HapticThrottle {

    /**
     * Each pulse sets this, and no further pulse fires until setTriggered(false) clears it.
     */
    private var triggered = false

    private var lastTriggerTime: Long = TimeUtil.elapsedNanos

    private fun canTriggerHaptic(): Boolean {
        val currentTime = TimeUtil.elapsedNanos
        return !triggered && currentTime - lastTriggerTime > 500
    }

    fun setTriggered(value: Boolean) {
        triggered = value
    }

    fun triggerHaptic(view: View) {
        if (canTriggerHaptic()) {
            triggered = true
            lastTriggerTime = TimeUtil.elapsedNanos
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        }
    }
}
