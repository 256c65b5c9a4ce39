package app.gesture

import gesture.ShadowMotionEvent

/**
 * A second finger went down; the pointers where the fingers were then.
 */
class MultiTouchStartEvent(
    override val rawEvent: ShadowMotionEvent,
    val target: Any?,
    val context: Any?,
    val startPointers: Array<Pointer>
) : PointerEvent(rawEvent)
