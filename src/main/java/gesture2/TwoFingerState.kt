/*
 * Reports pinch callbacks to owner.listener() for the pair formed by the first two entries of
 * pointerIds. onEnter snapshots each remaining pointer and sends onPinchStart. ACTION_MOVE
 * refreshes that pair and sends onPinchMove. Lifting a pair member ends the pinch and at once
 * starts a new one from the remaining pointers, while lifting any later pointer only forgets it.
 * Fewer than two remaining fingers hand control to STATE_SINGLE_FINGER_PRESSING, UP or CANCEL to
 * STATE_IDLE, and onExit sends onPinchEnd before clearing all three structures.
 */
package gesture2

import android.os.Message
import android.util.SparseArray
import android.view.MotionEvent
import gesture.GestureDetector3

/**
TwoFingerState reports a two-finger pinch gesture to the listener. The pinch
starts when the state is entered, is reported on every move of the first two
pressed fingers, and ends when the state is left or one of those two fingers
is released.
 */
class TwoFingerState(owner: GestureDetector3) : GestureState(owner) {
    private val startPointers = SparseArray<Pair<Float, Float>>()   // pointer id to position
    private val currentPointers = SparseArray<Pair<Float, Float>>() // pointer id to position
    private val pointerIds = mutableListOf<Int>()                   // pointer ids, from first to last pressed

    override fun onTouch(event: MotionEvent, target: Any?, context: Any?) {
        val action = event.actionMasked
        // pointer index (if any) for ACTION_POINTER_UP
        val actionPointerIndex = if (action == MotionEvent.ACTION_POINTER_UP) event.actionIndex else -1

        // pointer count after this event
        val pointerCount = event.pointerCount - (if (action == MotionEvent.ACTION_POINTER_UP) 1 else 0)

        when (action)
        {
            MotionEvent.ACTION_DOWN -> {} /* ignore */
            MotionEvent.ACTION_MOVE ->
            {
                // Positions are read by pointer id, because indices shift when other fingers lift.
                // getPointerX throws if either pair id is absent from the event.
                if (pointerCount >= 2)
                {
                    // update pointers
                    currentPointers.put(pointerIds[0], Pair(event.getPointerX(pointerIds[0]), event.getPointerY(pointerIds[0])))
                    currentPointers.put(pointerIds[1], Pair(event.getPointerX(pointerIds[1]), event.getPointerY(pointerIds[1])))

                    // The start array still holds the positions from when this pinch began, so the
                    // listener can compare them with the current ones. Both arrays follow the
                    // order pointerIds[0], pointerIds[1].
                    owner.listener()?.onPinchMove(shadowEvent(event), target, context, arrayOf(startPointers[pointerIds[0]]!!, startPointers[pointerIds[1]]!!), arrayOf(currentPointers[pointerIds[0]]!!, currentPointers[pointerIds[1]]!!))
                }
                else
                {
                    owner.changeState(GestureDetector3.State.STATE_SINGLE_FINGER_PRESSING, event, target, context)
                }
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                val index = event.actionIndex
                val id = event.getPointerId(index)
                startPointers.put(id, Pair(event.getX(index), event.getY(index)))
                currentPointers.put(id, Pair(event.getX(index), event.getY(index)))

                // The new id is appended, so it cannot displace the current pair at positions 0
                // and 1.
                pointerIds.add(event.getPointerId(index))
            }
            MotionEvent.ACTION_POINTER_UP -> {
                // The count excludes the lifting finger; three fingers with one lifting gives 2,
                // which stays in this state.
                if (pointerCount >= 2)
                {
                    val id = event.getPointerId(actionPointerIndex)
                    // Only positions 0 and 1 form the reported pair, so lifting either one ends
                    // this pinch.
                    if (pointerIds.indexOf(id) != -1 && pointerIds.indexOf(id) < 2)
                    {
                        // The end is reported with the old pair before its data is cleared.
                        owner.listener()?.onPinchEnd(shadowEvent(event), target, context, arrayOf(startPointers[pointerIds[0]]!!, startPointers[pointerIds[1]]!!), arrayOf(currentPointers[pointerIds[0]]!!, currentPointers[pointerIds[1]]!!))

                        startPointers.clear()
                        currentPointers.clear()
                        pointerIds.clear()

                        (0 until event.pointerCount)
                                .filter { it != actionPointerIndex }
                                .forEach {
                                    // The data is rebuilt in pointer index order, skipping the
                                    // lifted finger. Start positions are reset to the present
                                    // ones, so the new pinch begins where the fingers are now.
                                    startPointers.put(event.getPointerId(it), Pair(event.getX(it), event.getY(it)))
                                    currentPointers.put(event.getPointerId(it), Pair(event.getX(it), event.getY(it)))
                                    pointerIds.add(event.getPointerId(it))
                                }

                        owner.listener()?.onPinchStart(shadowEvent(event), target, context, arrayOf(startPointers[pointerIds[0]]!!, startPointers[pointerIds[1]]!!))
                    }
                    else
                    {
                        // The lifted finger was not in the pair, so it is dropped without any
                        // callback.
                        startPointers.remove(id)
                        currentPointers.remove(id)

                        val pos = pointerIds.indexOf(id)
                        // The check removes the id only if it was tracked; removeAt(-1) would
                        // throw.
                        if (pos != -1) pointerIds.removeAt(pos)
                    }
                }
                else
                {
                    // At most one finger remains, so no pair can be reported.
                    owner.changeState(GestureDetector3.State.STATE_SINGLE_FINGER_PRESSING, event, target, context)
                }
            }
            MotionEvent.ACTION_UP -> owner.changeState(GestureDetector3.State.STATE_IDLE, event, target, context)
            MotionEvent.ACTION_CANCEL -> owner.changeState(GestureDetector3.State.STATE_IDLE, event, target, context)
        }
    }

    override fun onEnter(event: MotionEvent, target: Any?, context: Any?) {
        println("gesture enter ${TwoFingerState::class.java.simpleName}")

        // pointer index (if any) for ACTION_POINTER_UP
        val actionPointerIndex = if (event.actionMasked == MotionEvent.ACTION_POINTER_UP) event.actionIndex else -1

        startPointers.clear()
        currentPointers.clear()
        pointerIds.clear()

        (0 until event.pointerCount)
            .filter { it != actionPointerIndex }
            .forEach {
                val id = event.getPointerId(it)
                startPointers.put(id, Pair(event.getX(it), event.getY(it)))
                currentPointers.put(id, Pair(event.getX(it), event.getY(it)))

                pointerIds.add(id)
            }

        // At least two pointers must remain after the skip, or pointerIds[1] fails.
        owner.listener()?.onPinchStart(shadowEvent(event), target, context, arrayOf(startPointers[pointerIds[0]]!!, startPointers[pointerIds[1]]!!))
    }

    override fun onExit(event: MotionEvent, target: Any?, context: Any?) {
        println("gesture exit ${TwoFingerState::class.java.simpleName}")

        // The reported pair is the first two ids in pointerIds, as in onPinchStart. At least two
        // entries must still be stored.
        owner.listener()?.onPinchEnd(shadowEvent(event), target, context, arrayOf(startPointers[pointerIds[0]]!!, startPointers[pointerIds[1]]!!), arrayOf(currentPointers[pointerIds[0]]!!, currentPointers[pointerIds[1]]!!))

        // Clearing here ensures that the next onEnter rebuilds the pair from scratch.
        startPointers.clear()
        currentPointers.clear()
        pointerIds.clear()
    }

    override fun onMessage(msg: Message): Boolean {
        // No messages are handled, so false is always returned.
        return false
    }
}
