package app.gesture

import gesture.ShadowMotionEvent

/**
 * The first finger of a gesture went down.
 */
class LifecycleStartEvent(
    override val rawEvent: ShadowMotionEvent,
    val target: Any?,
    val context: Any?
) : PointerEvent(rawEvent)
