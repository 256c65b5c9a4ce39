/*
 * Event sent when a drag begins, holding its start pointer.
 */
package app.gesture

import gesture.ShadowMotionEvent

data class DragBeginEvent(
    override val rawEvent: ShadowMotionEvent,
    val target: Any?,
    val context: Any?,
    val startPointer: Pointer
) : DragEvent(rawEvent)
