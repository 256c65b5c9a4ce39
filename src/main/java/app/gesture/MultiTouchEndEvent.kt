package app.gesture

import gesture.ShadowMotionEvent

/**
 * All but one finger went up; startPointers as at the start, stopPointers as last seen.
 */
class MultiTouchEndEvent(
    override val rawEvent: ShadowMotionEvent,
    val target: Any?,
    val context: Any?,
    val startPointers: Array<Pointer>,
    val stopPointers: Array<Pointer>
) : PointerEvent(rawEvent)
