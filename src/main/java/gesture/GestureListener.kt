package gesture

import app.gesture.Pointer

/**
 * Receives what [GestureDetector2] recognises. Each callback goes to the listeners registered
 * for its kind: lifecycle (start, end), pending (down, up, long press, hold), drag (drag, fling,
 * multi-touch) and tap. Pointers are in the view's coordinates.
 */
interface GestureListener {
    fun onLifecycleStart(event: ShadowMotionEvent, target: Any?, context: Any?)

    fun onLifecycleEnd(event: ShadowMotionEvent, target: Any?, context: Any?)

    fun onDown(event: ShadowMotionEvent, target: Any?, context: Any?)

    fun onUp(event: ShadowMotionEvent, target: Any?, context: Any?)

    fun onLongPress(event: ShadowMotionEvent, target: Any?, context: Any?)

    fun onHold(event: ShadowMotionEvent, target: Any?, context: Any?)

    fun onTap(event: ShadowMotionEvent, target: Any?, context: Any?, tapCount: Int)

    fun onDragBegin(event: ShadowMotionEvent, target: Any?, context: Any?)

    fun onDragDoing(event: ShadowMotionEvent, target: Any?, context: Any?, startPointer: Pointer, stopPointer: Pointer)

    fun onDragEnd(event: ShadowMotionEvent, target: Any?, context: Any?, startPointer: Pointer, stopPointer: Pointer)

    fun onFling(
        event: ShadowMotionEvent,
        target: Any?,
        context: Any?,
        startPointer: Pointer,
        stopPointer: Pointer,
        velocityX: Float,
        velocityY: Float
    )

    fun onMultiTouchStart(event: ShadowMotionEvent, target: Any?, context: Any?, startPointers: Array<Pointer>)

    fun onMultiTouchDoing(
        event: ShadowMotionEvent,
        target: Any?,
        context: Any?,
        startPointers: Array<Pointer>,
        stopPointers: Array<Pointer>
    )

    fun onMultiTouchEnd(
        event: ShadowMotionEvent,
        target: Any?,
        context: Any?,
        startPointers: Array<Pointer>,
        stopPointers: Array<Pointer>
    )
}
