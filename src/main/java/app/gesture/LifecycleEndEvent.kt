package app.gesture

import gesture.ShadowMotionEvent

/**
 * The last finger of a gesture went up.
 */
class LifecycleEndEvent(
    override val rawEvent: ShadowMotionEvent,
    val target: Any?,
    val context: Any?
) : PointerEvent(rawEvent)
