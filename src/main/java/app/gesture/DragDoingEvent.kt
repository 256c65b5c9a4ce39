/*
 * Drag update event carrying the drag's start pointer and its current pointer.
 */
package app.gesture

import gesture.ShadowMotionEvent

data class DragDoingEvent(
    override val rawEvent: ShadowMotionEvent,
    val target: Any?,
    val context: Any?,
    val startPointer: Pointer,
    val stopPointer: Pointer
) : DragEvent(rawEvent)
