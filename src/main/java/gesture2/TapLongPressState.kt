/*
 * Recognizes taps, repeated taps and long presses, and hands off to the multi-finger, drag or idle
 * state. Timing uses two messages on the owner's handler. LONG_PRESSING fires a fixed time after a
 * press. TAPPING fires mTapTimeout after each release; a new press before it fires keeps the state
 * alive and can raise tapCount. Listener callbacks run only in onExit, and only when the exit
 * event is an up.
 */
package gesture2

import android.os.Message
import android.view.MotionEvent
import gesture.GestureDetector3
import gesture.GestureDetector3.State

class TapLongPressState(
    owner: GestureDetector3,
    private val mTapSlopSquare: Long,
    private val mTouchSlopSquare: Long,
    private val mTapTimeout: Long,
    private val mLongPressTimeout: Long
) : GestureState(owner) {

    private var longPressed: Boolean = false
    private var tapCount: Int = 0

    private var downX: Float = 0f
    private var downY: Float = 0f
    /**
     * These keep the last two presses so isWithinTapSlop can compare them. All three stored events
     * are copies owned here and recycled in onExit.
     */
    private var previousDown: MotionEvent? = null
    private var currentDown: MotionEvent? = null
    private var lastUpEvent: MotionEvent? = null
    private var gestureTarget: Any? = null
    private var gestureContext: Any? = null

    private var tapEnabled: Boolean = true
    private var longPressEnabled: Boolean = true
    private var multiFingerEnabled: Boolean = true

    private fun cancelLongPress() {
        owner.handler.removeMessages(LONG_PRESSING)
        longPressed = false
    }

    private fun cancelTapTimeout() {
        owner.handler.removeMessages(TAPPING)
    }

    /**
     * A null currentDown counts nothing, and a null previousDown (the first press) always counts.
     * Coordinates are truncated before subtracting: (10.7, 20.0) then (15.2, 23.9) gives dx 5 and
     * dy 3, and 34 is within a mTapSlopSquare of 64.
     */
    private fun isWithinTapSlop(previousDown: MotionEvent?, currentDown: MotionEvent?): Boolean {
        if (currentDown == null) {
            return false
        }
        if (previousDown == null) {
            return true
        }
        val dx = currentDown.x.toInt() - previousDown.x.toInt()
        val dy = currentDown.y.toInt() - previousDown.y.toInt()
        return dx * dx + dy * dy < mTapSlopSquare
    }

    override fun onTouch(event: MotionEvent, target: Any?, context: Any?) {
        val action = event.actionMasked
        val pointerUp = action == MotionEvent.ACTION_POINTER_UP
        val skipIndex = if (pointerUp) event.actionIndex else -1

        // Determine focal point
        var sumX = 0f
        var sumY = 0f
        val count = event.pointerCount
        for (i in 0 until count) {
            if (skipIndex == i) continue
            sumX += event.getX(i)
            sumY += event.getY(i)
        }
        // On ACTION_POINTER_UP the lifting pointer is left out of the mean. With pointers at x 100
        // and 200 and the second lifting, the focus is 100, not 150.
        val div = if (pointerUp) count - 1 else count
        val focusX = sumX / div
        val focusY = sumY / div

        when (action) {
            MotionEvent.ACTION_DOWN -> {
                if (previousDown != null) {
                    previousDown!!.recycle()
                    previousDown = null
                }

                if (currentDown != null) {
                    // The old current press becomes the previous one without a copy, so ownership
                    // moves with it.
                    previousDown = currentDown
                }

                currentDown = MotionEvent.obtain(event)

                val singleFinger = count == 1
                if (!singleFinger && multiFingerEnabled) {
                    owner.setState(State.STATE_MULTIPLE_FINGERS_PRESSING, event, target, context)
                } else {
                    // Removing a pending TAPPING keeps the state from ending, so this press can
                    // add to tapCount.
                    if (owner.handler.hasMessages(TAPPING)) {
                        owner.handler.removeMessages(TAPPING)
                    }

                    if (longPressEnabled) {
                        owner.handler.removeMessages(LONG_PRESSING)
                        // The time is absolute, on the same uptime clock as event times. A
                        // downTime of 1000 with mTapTimeout 100 and mLongPressTimeout 500 fires at
                        // 1600, unless a release or exit removes it first.
                        owner.handler.sendMessageAtTime(
                            createMessage(
                                LONG_PRESSING,
                                event, target, context
                            ),
                            event.downTime + mTapTimeout + mLongPressTimeout
                        )
                    }

                    downX = focusX
                    downY = focusY
                }
            }

            MotionEvent.ACTION_POINTER_UP -> {
                // Rebasing on the remaining fingers keeps the lift from reading as a move past the
                // touch slop.
                downX = focusX
                downY = focusY
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                if (multiFingerEnabled) {
                    owner.setState(State.STATE_MULTIPLE_FINGERS_PRESSING, event, target, context)
                }
            }

            MotionEvent.ACTION_UP -> {
                if (lastUpEvent != null) {
                    lastUpEvent!!.recycle()
                }
                lastUpEvent = MotionEvent.obtain(event)

                if (longPressed) {
                    owner.setState(State.STATE_IDLE, event, target, context)
                } else {
                    // A press too far from the previous one is not counted, but taps counted
                    // earlier still stand.
                    if (isWithinTapSlop(previousDown, currentDown)) {
                        tapCount++
                    }

                    cancelLongPress()

                    // With no counted tap there is nothing to wait for, so the state ends at once.
                    if (tapCount == 0) {
                        owner.setState(State.STATE_IDLE, event, target, context)
                    } else {
                        // delayed check if tap happened more than once
                        owner.handler.sendMessageDelayed(
                            createMessage(
                                TAPPING,
                                event, target, context
                            ), mTapTimeout
                        )
                    }
                }
            }

            MotionEvent.ACTION_MOVE -> {
                val dx = (focusX - downX).toInt()
                val dy = (focusY - downY).toInt()

                if (dx * dx + dy * dy > mTouchSlopSquare) {
                    // Move beyond slop, enter dragging state
                    owner.setState(State.STATE_DRAG, event, target, context)
                }
            }

            MotionEvent.ACTION_CANCEL -> {
                owner.setState(State.STATE_IDLE, event, target, context)
            }

            else -> {

            }
        }
    }

    override fun onEnter(event: MotionEvent, target: Any?, context: Any?) {
        println("gesture enter ${TapLongPressState::class.java.simpleName}")

        // The target and context are kept for delayed messages and onExit. The entry event is then
        // replayed through onTouch so the press that caused the entry is handled.
        tapCount = 0
        longPressed = false
        gestureTarget = target
        gestureContext = context

        onTouch(event, target, context)
    }

    override fun onExit(event: MotionEvent, target: Any?, context: Any?) {
        println("gesture exit ${TapLongPressState::class.java.simpleName}")

        val action = event.actionMasked

        owner.handler.removeMessages(TAPPING)
        if (longPressEnabled) {
            owner.handler.removeMessages(LONG_PRESSING)
        }

        // Exits through drag, multi-finger or cancel report nothing. When the exit is an up, a
        // count of 1 gives a single tap, 2 a double tap, and 3 or more a multi-tap with the count.
        if (action == MotionEvent.ACTION_UP) {
            val shadowEvent = lastUpEvent!!.toShadowEvent()
            if (longPressEnabled && longPressed) {
                owner.listener?.onLongPressUp(shadowEvent, gestureTarget, gestureContext)
            } else if (tapEnabled) {
                when {
                    tapCount <= 0 -> {
                        // do nothing here
                    }

                    tapCount == 1 -> {
                        owner.listener?.onSingleTap(shadowEvent, gestureTarget, gestureContext)
                    }

                    tapCount == 2 -> {
                        owner.listener?.onDoubleTap(shadowEvent, gestureTarget, gestureContext)
                    }

                    else -> {
                        owner.listener?.onMultiTap(shadowEvent, gestureTarget, gestureContext, tapCount)
                    }
                }
            }
        }

        // cleanup
        if (previousDown != null) {
            previousDown!!.recycle()
            previousDown = null
        }

        if (currentDown != null) {
            currentDown!!.recycle()
            currentDown = null
        }

        if (lastUpEvent != null) {
            lastUpEvent!!.recycle()
            lastUpEvent = null
        }
    }

    override fun onMessage(msg: Message): Boolean {
        return when (msg.what) {
            // No new press came within mTapTimeout. Exiting with the stored up event is what lets
            // onExit report the final count.
            TAPPING -> {
                // tap expired, execute action
                lastUpEvent?.let { event ->
                    owner.setState(State.STATE_IDLE, event, gestureTarget, gestureContext)
                }
                true
            }

            LONG_PRESSING -> {
                val payload = msg.obj as GestureState.MessagePayload

                // Dropping the tap timeout and setting longPressed makes the next release report a
                // long press release instead of a tap.
                cancelTapTimeout()

                longPressed = true
                if (longPressEnabled) {
                    owner.listener?.onLongPress(payload.x, payload.y, payload.event)
                }

                true
            }

            else -> {
                false
            }
        }
    }

    companion object {
        // Handler message ids
        private const val TAPPING = 161
        private const val LONG_PRESSING = 162
    }
}
