package app.gesture

import gesture.ShadowMotionEvent

/**
 * A finger held down in place, at (x, y).
 */
data class HoldEvent(
    override val rawEvent: ShadowMotionEvent,
    val target: Any?,
    val context: Any?,
    val x: Float,
    val y: Float
) : PointerEvent(rawEvent)
