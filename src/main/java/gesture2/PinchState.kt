/*
 * Holds a press of several fingers until they move far enough to count as a pinch. onEnter
 * snapshots each remaining pointer into startPointers and currentPointers, keyed by pointer id.
 * ACTION_MOVE refreshes currentPointers and hands off to STATE_PINCH once any compared pointer
 * passes the squared slop. Dropping to one finger returns to STATE_SINGLE_FINGER_PRESSING, UP or
 * CANCEL returns to STATE_IDLE, and onExit clears both maps so the next entry starts fresh.
 */
package gesture2

import android.graphics.PointF
import android.os.Message
import android.util.SparseArray
import android.view.MotionEvent
import gesture.GestureDetector3
import kotlin.math.min

/**
 * touchSlopSquare is compared with squared distances, so no square root is needed; a slop of 8 px
 * would be passed as 64.
 */
class PinchState(owner: GestureDetector3, private val touchSlopSquare: Int) : GestureState(owner) {
    private val startPointers = SparseArray<PointF>()
    private val currentPointers = SparseArray<PointF>()

    /**
     * Entries are paired by position n, which matches pointer ids because SparseArray keeps keys
     * sorted and both arrays hold the same ids. For example, a move of dx 6 and dy 6 gives 72,
     * which is over 64, so the result is true. Empty arrays give false.
     */
    private fun hasMovedBeyondSlop(startPointers: SparseArray<PointF>, stopPointers: SparseArray<PointF>): Boolean {
        for (n in 0 until min(startPointers.size(), stopPointers.size()))
        {
            val startPoint = startPointers[startPointers.keyAt(n)]
            val stopPoint = stopPointers[stopPointers.keyAt(n)]

            val dx = stopPoint.x - startPoint.x
            val dy = stopPoint.y - startPoint.y

            val distSquare = dx * dx + dy * dy
            if (distSquare > touchSlopSquare) return true
        }
        return false
    }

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
                // MOVE has no lifted pointer, so the filter below keeps every index; ids missing
                // from currentPointers are skipped by the safe call instead of being added.
                if (pointerCount >= 2)
                {
                    // update pointers
                    (0 until event.pointerCount)
                        .filter { it != actionPointerIndex }
                        .map { Pair(event.getPointerId(it), it) }
                        .forEach { currentPointers.get(it.first)?.set(event.getX(it.second), event.getY(it.second)) }

                    // changeState leaves this state, and onExit then clears both maps.
                    if (hasMovedBeyondSlop(startPointers, currentPointers)) owner.changeState(GestureDetector3.State.STATE_PINCH, event, target, context)
                }
                else
                {
                    owner.changeState(GestureDetector3.State.STATE_SINGLE_FINGER_PRESSING, event, target, context)
                }
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                val index = event.actionIndex
                val id = event.getPointerId(index)
                // Separate PointF objects are stored so that later set calls on the current point
                // leave the start point unchanged.
                startPointers.put(id, PointF(event.getX(index), event.getY(index)))
                currentPointers.put(id, PointF(event.getX(index), event.getY(index)))
            }
            MotionEvent.ACTION_POINTER_UP -> {
                // The lifted pointer is forgotten, so it takes no part in later slop checks.
                startPointers.remove(event.getPointerId(actionPointerIndex))
                currentPointers.remove(event.getPointerId(actionPointerIndex))

                // pointerCount already excludes the lifting finger, so two fingers with one
                // lifting gives 1.
                if (pointerCount <= 1)
                {
                    owner.changeState(GestureDetector3.State.STATE_SINGLE_FINGER_PRESSING, event, target, context)
                }
            }
            MotionEvent.ACTION_UP -> owner.changeState(GestureDetector3.State.STATE_IDLE, event, target, context)
            MotionEvent.ACTION_CANCEL -> owner.changeState(GestureDetector3.State.STATE_IDLE, event, target, context)
        }
    }

    /**
     * This state can be entered on any event, so a final UP or CANCEL is forwarded straight to
     * idle.
     */
    override fun onEnter(event: MotionEvent, target: Any?, context: Any?) {
        println("gesture enter ${PinchState::class.java.simpleName}")

        val action = event.actionMasked
        // pointer index (if any) for ACTION_POINTER_UP
        val actionPointerIndex = if (action == MotionEvent.ACTION_POINTER_UP) event.actionIndex else -1

        when (action)
        {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> owner.changeState(GestureDetector3.State.STATE_IDLE, event, target, context)
            else ->
            {
                // pointer count after this event
                val pointerCount = event.pointerCount - (if (action == MotionEvent.ACTION_POINTER_UP) 1 else 0)

                // Only a press that still has at least two fingers is snapshotted here. Otherwise
                // control moves to the single-finger state.
                if (pointerCount > 1)
                {
                    // The maps are cleared so that no ids from an earlier entry are compared.
                    startPointers.clear()
                    currentPointers.clear()
                    (0 until event.pointerCount)
                            .filter { it != actionPointerIndex }
                            .forEach {
                                // The start and current positions are equal on entry, so movement
                                // is measured from this event.
                                startPointers.put(event.getPointerId(it), PointF(event.getX(it), event.getY(it)))
                                currentPointers.put(event.getPointerId(it), PointF(event.getX(it), event.getY(it)))
                            }
                }
                else
                {
                    owner.changeState(GestureDetector3.State.STATE_SINGLE_FINGER_PRESSING, event, target, context)
                }
            }

        }
    }

    override fun onExit(event: MotionEvent, target: Any?, context: Any?) {
        println("gesture exit ${PinchState::class.java.simpleName}")

        // Clearing here keeps stale ids out of the next onEnter and out of ACTION_MOVE updates.
        startPointers.clear()
        currentPointers.clear()
    }

    override fun onMessage(msg: Message): Boolean {
        // No messages are handled, so false is always returned.
        return false
    }
}
