/*
 * A gesture state that follows one finger after a press and switches to the drag state once that
 * finger moves far enough. onEnter picks the pointer that caused the entry and stores its position
 * as the reference point. onTouch measures each move against that point and returns to idle on up
 * or cancel. If the followed finger lifts while others stay down, it switches to another finger
 * and resets the reference to that finger's position.
 */
package gesture2

import android.os.Message
import android.view.MotionEvent
import gesture.GestureDetector3
import gesture.GestureDetector3.State
import gesture.PointerTracker

class SingleFingerDragState(
    owner: GestureDetector3,
    private val mTouchSlopSquare: Long
) : GestureState(owner) {

    private var lastX = 0f
    private var lastY = 0f
    /**
     * Stored as an id rather than an index, since a pointer's index can change between events
     * while its id stays the same.
     */
    private var activePointerId = MotionEvent.INVALID_POINTER_ID

    override fun onTouch(event: MotionEvent, target: Any?, context: Any?) {
        val action = event.actionMasked
        // Resolved before the when, so x and y are read for every action. On ACTION_POINTER_UP
        // this index is compared with the index of the lifting pointer.
        val pointerIndex = PointerTracker.findPointerIndex(event, activePointerId)
        val x = event.getX(pointerIndex)
        val y = event.getY(pointerIndex)

        when (action) {
            MotionEvent.ACTION_DOWN -> {

            }

            MotionEvent.ACTION_CANCEL -> {
                owner.setState(State.STATE_IDLE, event, target, context)
            }

            MotionEvent.ACTION_UP -> {
                owner.setState(State.STATE_IDLE, event, target, context)
            }

            MotionEvent.ACTION_POINTER_UP -> {
                // the tracked finger is lifted, follow another one
                val pointerUpIndex = event.actionIndex
                if (pointerIndex == pointerUpIndex) {
                    var otherFocusPointerIndex = -1
                    for (i in 0 until event.pointerCount) {
                        if (i == pointerUpIndex) {
                            continue
                        } else {
                            otherFocusPointerIndex = i
                            activePointerId = event.getPointerId(i)
                            break
                        }
                    }

                    if (otherFocusPointerIndex == -1) {
                        // This is reached only if every pointer in the event is the one lifting.
                        throw IllegalStateException("Cannot find other focus pointer")
                    }

                    val newFocusX = event.getX(otherFocusPointerIndex)
                    val newFocusY = event.getY(otherFocusPointerIndex)
                    // Rebasing on the new finger keeps the gap between the two fingers' positions
                    // from counting toward the drag threshold.
                    lastX = newFocusX
                    lastY = newFocusY
                }
            }

            MotionEvent.ACTION_MOVE -> {
                // lastX and lastY are not updated on moves, so distance is measured from the
                // reference point. Each delta is truncated to Int before squaring. With
                // mTouchSlopSquare 64, a move of (6.9, 6.2) gives 36 + 36 = 72 and enters drag,
                // while (5.9, 5.9) gives 25 + 25 = 50 and does not.
                val dx = (x - lastX).toInt()
                val dy = (y - lastY).toInt()

                if (dx * dx + dy * dy > mTouchSlopSquare) {
                    // Move beyond slop, enter dragging state
                    owner.setState(State.STATE_DRAG, event, target, context)
                }
            }
        }
    }

    override fun onEnter(event: MotionEvent, target: Any?, context: Any?) {
        println("gesture enter ${SingleFingerDragState::class.java.simpleName}")

        activePointerId = event.getPointerId(event.actionIndex)
        val pointerIndex = PointerTracker.findPointerIndex(event, activePointerId)
        lastX = event.getX(pointerIndex)
        lastY = event.getY(pointerIndex)
    }

    override fun onExit(event: MotionEvent, target: Any?, context: Any?) {
        println("gesture exit ${SingleFingerDragState::class.java.simpleName}")
    }

    /**
     * Returning false leaves every message unhandled by this state.
     */
    override fun onMessage(msg: Message): Boolean {
        // Does not support message
        return false
    }

}
