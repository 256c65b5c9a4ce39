package app.gesture

import gesture.ShadowMotionEvent

/**
 * A tap at (x, y), with the detector's tap count.
 */
data class TapEvent(
    override val rawEvent: ShadowMotionEvent,
    val target: Any?,
    val context: Any?,
    val x: Float,
    val y: Float,
    val tapCount: Int
) : PointerEvent(rawEvent)
