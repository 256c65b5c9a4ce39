package app.gesture

import gesture.ShadowMotionEvent

/**
 * The fingers moved; startPointers as at the start, stopPointers as now.
 */
class MultiTouchDoingEvent(
    override val rawEvent: ShadowMotionEvent,
    val target: Any?,
    val context: Any?,
    val startPointers: Array<Pointer>,
    val stopPointers: Array<Pointer>
) : PointerEvent(rawEvent)
