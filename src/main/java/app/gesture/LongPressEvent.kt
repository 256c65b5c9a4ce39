package app.gesture

import gesture.ShadowMotionEvent

/**
 * A finger held down in place past the long-press time, at (x, y).
 */
data class LongPressEvent(
    override val rawEvent: ShadowMotionEvent,
    val target: Any?,
    val context: Any?,
    val x: Float,
    val y: Float
) : PointerEvent(rawEvent)
