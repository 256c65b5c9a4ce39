/*
 * Fling event with start and stop pointers and the velocity along each axis.
 */
package app.gesture

import gesture.ShadowMotionEvent

data class DragFlingEvent(
    override val rawEvent: ShadowMotionEvent,
    val target: Any?,
    val context: Any?,
    val startPointer: Pointer,
    val stopPointer: Pointer,
    val velocityX: Float,
    val velocityY: Float
) : DragEvent(rawEvent)
