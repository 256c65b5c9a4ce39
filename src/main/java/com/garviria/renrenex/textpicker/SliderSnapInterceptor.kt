package com.garviria.renrenex.textpicker

import android.view.View
import com.garviria.widget.view.HapticThrottle
import com.garviria.widget.view.ViewValueTransform

/**
 * Snaps values near zero to zero and gives haptic feedback at the center and at both ends.
 */
class SliderSnapInterceptor : ViewValueTransform {
  private val hapticFeedback = HapticThrottle()

  override fun transform(view: View, value: Float): Float {
    var newValue = value
    // Anything within ±0.1 snaps to zero. For example, 0.07 becomes 0.
    if (value in -0.1f..0.1f) {
      newValue = 0f
      hapticFeedback.triggerHaptic(view)
    } else if (value == 1f || value == -1f) {
      hapticFeedback.triggerHaptic(view)
    } else {
      // Re-arms the haptic once the value leaves the center and both ends.
      hapticFeedback.setTriggered(false)
    }

    return newValue
  }

  companion object
}
