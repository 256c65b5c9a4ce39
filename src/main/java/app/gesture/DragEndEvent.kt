/*
 * Final drag event, holding the start pointer and the pointer where the drag stopped.
 */
package app.gesture

import gesture.ShadowMotionEvent

data class DragEndEvent(
    override val rawEvent: ShadowMotionEvent,
    val target: Any?,
    val context: Any?,
    val startPointer: Pointer,
    val stopPointer: Pointer
) : DragEvent(rawEvent)
