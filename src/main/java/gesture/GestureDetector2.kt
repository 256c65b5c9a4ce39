/*
 * Runs one state machine per touch. A down enters PENDING and arms a long-press message. From
 * there, moving past the touch slop leads to DRAG, a second finger to MULTI_TOUCH and the
 * long-press timeout to LONG_PRESSED; a single finger left after a multi-touch leads to FINISHED
 * until the last up. onTouchEvent records each event for the timed callbacks and dispatches it by
 * action, while the handler's LONG_PRESS, HOLD and TAP messages read the same state. Taps are
 * counted across lifecycles and reported by a delayed message after the last up.
 */
package gesture

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.ViewConfiguration
import app.gesture.Pointer
import kotlin.math.abs

/**
 * Turns the touch events of a view into gestures for its [GestureListener]s: one lifecycle per
 * touch (first down to last up), taps counted while each down stays within
 * [doubleTapTouchSlopSquare] of the previous one, long press and hold, one-finger drag (once the
 * finger moves past [touchSlopSquare]) ending in a fling when fast enough, and multi-touch while
 * two or more fingers are down. Timed callbacks run on [looper].
 *
 * The slops are squared distances in pixels; a negative [minPinchUpdateScale] or
 * [multiTouchMovementThreshold] reports every multi-touch move.
 */
class GestureDetector2(
    looper: Looper,
    configuration: ViewConfiguration,
    private val touchSlopSquare: Float,
    private val doubleTapTouchSlopSquare: Float,
    private val minPinchUpdateScale: Float,
    private val multiTouchMovementThreshold: Float
) {
    /**
     * IDLE lies between touches. FINISHED keeps the touch going but ignores moves and new fingers
     * until the up or cancel, where endLifecycle returns the state to IDLE.
     */
    private enum class State { IDLE, PENDING, LONG_PRESSED, DRAG, MULTI_TOUCH, FINISHED }

    /**
     * LinkedHashSet keeps the order of registration and ignores a second add of the same listener,
     * so each listener is called once per callback, in the order it was added.
     */
    private val lifecycleListeners = LinkedHashSet<GestureListener>()
    private val pendingListeners = LinkedHashSet<GestureListener>()
    private val dragListeners = LinkedHashSet<GestureListener>()
    private val tapListeners = LinkedHashSet<GestureListener>()

    /**
     * The timeouts are in milliseconds; the fling limits come from the configuration passed in and
     * are used in pixels per second.
     */
    private val tapTimeout = ViewConfiguration.getDoubleTapTimeout().toLong()
    private val longPressTimeout = ViewConfiguration.getLongPressTimeout().toLong()
    private val minFlingVelocity = configuration.scaledMinimumFlingVelocity.toFloat()
    private val maxFlingVelocity = configuration.scaledMaximumFlingVelocity.toFloat()

    private var state = State.IDLE
    /**
     * These are captured at each down and handed back unchanged with every callback until the next
     * down.
     */
    private var target: Any? = null
    private var context: Any? = null

    /**
     * downPointer is the start point for the drag callbacks and the slop check;
     * previousDownPointer is compared with the next down to decide whether the tap count
     * continues.
     */
    private var downPointer = Pointer(0f, 0f)
    private var previousDownPointer: Pointer? = null
    private var tapCount = 0
    /**
     * The handler messages carry no event, so long press and hold report lastEvent, the most
     * recent event; taps report lastUpEvent, the up that counted them.
     */
    private var lastEvent: ShadowMotionEvent? = null
    private var lastUpEvent: ShadowMotionEvent? = null
    private var velocityTracker: VelocityTracker? = null

    /**
     * These are parallel arrays in the order of the fingers at the multi-touch start; the ids find
     * the same finger again after pointer indices shift.
     */
    private var multiStartIds = IntArray(0)
    private var multiStartPointers = emptyArray<Pointer>()
    private var multiLastPointers = emptyArray<Pointer>()

    /**
     * The callback returns whether the message was handled.
     */
    private val handler = Handler(looper) { msg -> handleMessage(msg) }

    fun addLifecycleListener(listener: GestureListener) { lifecycleListeners.add(listener) }
    fun removeLifecycleListener(listener: GestureListener) { lifecycleListeners.remove(listener) }
    fun addPendingListener(listener: GestureListener) { pendingListeners.add(listener) }
    fun removePendingListener(listener: GestureListener) { pendingListeners.remove(listener) }
    fun addDragListener(listener: GestureListener) { dragListeners.add(listener) }
    fun removeDragListener(listener: GestureListener) { dragListeners.remove(listener) }
    fun addTapListener(listener: GestureListener) { tapListeners.add(listener) }
    fun removeTapListener(listener: GestureListener) { tapListeners.remove(listener) }

    /**
     * [target] and [context] are handed back with every callback of the gesture that this event
     * starts or continues.
     */
    fun onTouchEvent(event: MotionEvent, target: Any?, context: Any?): Boolean {
        // Keeps a copy of the action and coordinates, which the delayed callbacks later read from
        // lastEvent.
        val shadow = event.toShadowEvent()
        lastEvent = shadow
        // A fresh tracker is used for each touch, and the previous one is recycled first.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            velocityTracker?.recycle()
            velocityTracker = VelocityTracker.obtain()
        }
        velocityTracker?.addMovement(event)

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> onDown(event, shadow, target, context)
            MotionEvent.ACTION_POINTER_DOWN -> onPointerDown(event, shadow)
            MotionEvent.ACTION_MOVE -> onMove(event, shadow)
            MotionEvent.ACTION_POINTER_UP -> onPointerUp(event, shadow)
            MotionEvent.ACTION_UP -> onUp(event, shadow)
            MotionEvent.ACTION_CANCEL -> onCancel(shadow)
        }
        // Returns true for every action, including ones not handled, so the view keeps receiving
        // the rest of the touch.
        return true
    }

    private fun onDown(event: MotionEvent, shadow: ShadowMotionEvent, target: Any?, context: Any?) {
        val down = Pointer(event.x, event.y)
        // A down near the previous one while its tap is still pending continues the count; a
        // down elsewhere first reports the pending taps.
        val previous = previousDownPointer
        // For example, with a previous down at (100, 100) and a new one at (110, 105), the squared
        // distance is 125; within a squared slop of 10000 it continues, so a tapCount of 1 becomes
        // 2 at the next up.
        val continuesTaps = tapCount > 0 && previous != null &&
            distanceSquare(previous, down) <= doubleTapTouchSlopSquare
        // Reports only if the TAP message has not fired yet; once it has fired, reportTaps has
        // already reported the taps and zeroed the count.
        if (!continuesTaps && handler.hasMessages(TAP)) {
            handler.removeMessages(TAP)
            reportTaps()
        }
        // When the taps continue, this drops the pending TAP so the earlier taps are not reported
        // on their own.
        handler.removeMessages(TAP)
        if (!continuesTaps) tapCount = 0
        this.target = target
        this.context = context
        downPointer = down
        previousDownPointer = down
        state = State.PENDING

        lifecycleListeners.forEach { it.onLifecycleStart(shadow, target, context) }
        pendingListeners.forEach { it.onDown(shadow, target, context) }
        // The message is scheduled at an absolute uptime counted from the event's down time, not
        // from when this line runs.
        handler.sendEmptyMessageAtTime(LONG_PRESS, event.downTime + longPressTimeout)
    }

    private fun onPointerDown(event: MotionEvent, shadow: ShadowMotionEvent) {
        // A second finger cancels any long press, hold and tap in progress.
        handler.removeMessages(LONG_PRESS)
        handler.removeMessages(HOLD)
        tapCount = 0
        when (state) {
            State.DRAG -> {
                // The drag ends at the first finger's current position before the multi-touch
                // starts.
                dragListeners.forEach { it.onDragEnd(shadow, target, context, downPointer, pointerOf(event, 0)) }
                startMultiTouch(event, shadow)
            }
            // In IDLE or FINISHED, a new finger is ignored.
            State.PENDING, State.LONG_PRESSED -> startMultiTouch(event, shadow)
            State.MULTI_TOUCH -> {
                // A new finger restarts the multi-touch from the fingers now down.
                dragListeners.forEach {
                    it.onMultiTouchEnd(shadow, target, context, multiStartPointers, multiLastPointers)
                }
                startMultiTouch(event, shadow)
            }
            else -> Unit
        }
    }

    private fun startMultiTouch(event: MotionEvent, shadow: ShadowMotionEvent) {
        state = State.MULTI_TOUCH
        // Takes the ids and positions of all fingers now down; the last positions start as a copy,
        // so the first movement check compares against the start.
        multiStartIds = IntArray(event.pointerCount) { event.getPointerId(it) }
        multiStartPointers = Array(event.pointerCount) { pointerOf(event, it) }
        multiLastPointers = multiStartPointers.copyOf()
        dragListeners.forEach { it.onMultiTouchStart(shadow, target, context, multiStartPointers) }
    }

    private fun onMove(event: MotionEvent, shadow: ShadowMotionEvent) {
        when (state) {
            State.PENDING, State.LONG_PRESSED -> {
                val current = pointerOf(event, 0)
                // For example, with a squared slop of 64, a move of (5, 7) gives 74 > 64, so the
                // drag begins, and the first onDragDoing arrives with the same event.
                if (distanceSquare(downPointer, current) > touchSlopSquare) {
                    handler.removeMessages(LONG_PRESS)
                    handler.removeMessages(HOLD)
                    tapCount = 0
                    state = State.DRAG
                    dragListeners.forEach { it.onDragBegin(shadow, target, context) }
                    dragListeners.forEach { it.onDragDoing(shadow, target, context, downPointer, current) }
                }
            }
            State.DRAG -> {
                val current = pointerOf(event, 0)
                // The drag follows pointer index 0, the first finger in the event.
                dragListeners.forEach { it.onDragDoing(shadow, target, context, downPointer, current) }
            }
            State.MULTI_TOUCH -> {
                val stop = currentMultiPointers(event)
                // multiLastPointers advances only when a move is reported, so small moves add up
                // until together they pass the threshold.
                if (movedEnough(multiLastPointers, stop)) {
                    multiLastPointers = stop
                    dragListeners.forEach {
                        it.onMultiTouchDoing(shadow, target, context, multiStartPointers, stop)
                    }
                }
            }
            else -> Unit
        }
    }

    private fun onPointerUp(event: MotionEvent, shadow: ShadowMotionEvent) {
        if (state != State.MULTI_TOUCH) return
        val stop = currentMultiPointers(event)
        // pointerCount still includes the finger that is lifting. With 3 fingers down, 2 remain,
        // so the multi-touch continues and the lifted finger keeps its last place.
        if (event.pointerCount - 1 < 2) {
            dragListeners.forEach { it.onMultiTouchEnd(shadow, target, context, multiStartPointers, stop) }
            // The finger left down ends the touch without starting a drag or a tap.
            state = State.FINISHED
        }
    }

    private fun onUp(event: MotionEvent, shadow: ShadowMotionEvent) {
        handler.removeMessages(LONG_PRESS)
        handler.removeMessages(HOLD)
        when (state) {
            // Only an up from PENDING counts as a tap; an up after a long press reaches onUp but
            // adds no tap.
            State.PENDING -> {
                pendingListeners.forEach { it.onUp(shadow, target, context) }
                lastUpEvent = shadow
                tapCount++
                // Reported once no further down comes within the double-tap timeout.
                handler.sendEmptyMessageDelayed(TAP, tapTimeout)
            }
            State.LONG_PRESSED -> pendingListeners.forEach { it.onUp(shadow, target, context) }
            State.DRAG -> {
                val stop = Pointer(event.x, event.y)
                dragListeners.forEach { it.onDragEnd(shadow, target, context, downPointer, stop) }
                val tracker = velocityTracker
                if (tracker != null) {
                    // Units of 1000 give pixels per second, capped at maxFlingVelocity; a fling is
                    // reported when either axis exceeds the minimum.
                    tracker.computeCurrentVelocity(1000, maxFlingVelocity)
                    val vx = tracker.xVelocity
                    val vy = tracker.yVelocity
                    if (abs(vx) > minFlingVelocity || abs(vy) > minFlingVelocity) {
                        dragListeners.forEach { it.onFling(shadow, target, context, downPointer, stop, vx, vy) }
                    }
                }
            }
            // A multi-touch ended by the last up reports the last positions that passed
            // movedEnough.
            State.MULTI_TOUCH -> dragListeners.forEach {
                it.onMultiTouchEnd(shadow, target, context, multiStartPointers, multiLastPointers)
            }
            else -> Unit
        }
        endLifecycle(shadow)
    }

    /**
     * A cancel also drops a pending tap report, and an active drag ends with its stop point equal
     * to its start point.
     */
    private fun onCancel(shadow: ShadowMotionEvent) {
        handler.removeMessages(LONG_PRESS)
        handler.removeMessages(HOLD)
        handler.removeMessages(TAP)
        tapCount = 0
        when (state) {
            State.DRAG -> dragListeners.forEach { it.onDragEnd(shadow, target, context, downPointer, downPointer) }
            State.MULTI_TOUCH -> dragListeners.forEach {
                it.onMultiTouchEnd(shadow, target, context, multiStartPointers, multiLastPointers)
            }
            else -> Unit
        }
        endLifecycle(shadow)
    }

    private fun endLifecycle(shadow: ShadowMotionEvent) {
        // This check makes the lifecycle end fire once per lifecycle that started; the velocity
        // tracker is released here.
        if (state == State.IDLE) return
        state = State.IDLE
        velocityTracker?.recycle()
        velocityTracker = null
        lifecycleListeners.forEach { it.onLifecycleEnd(shadow, target, context) }
    }

    private fun handleMessage(msg: Message): Boolean {
        // Returns false when no event has been seen yet.
        val event = lastEvent ?: return false
        when (msg.what) {
            LONG_PRESS -> {
                // A long press fires only from PENDING. With a timeout of t, the long press comes
                // t after the down, and the hold comes t after that, only if the state is still
                // LONG_PRESSED.
                if (state != State.PENDING) return true
                state = State.LONG_PRESSED
                tapCount = 0
                pendingListeners.forEach { it.onLongPress(event, target, context) }
                handler.sendEmptyMessageDelayed(HOLD, longPressTimeout)
            }
            HOLD -> {
                if (state == State.LONG_PRESSED) {
                    pendingListeners.forEach { it.onHold(event, target, context) }
                }
            }
            TAP -> reportTaps()
            else -> return false
        }
        return true
    }

    private fun reportTaps() {
        val event = lastUpEvent ?: return
        // The count is zeroed before the listeners are called, so a down inside a callback starts
        // from zero.
        val count = tapCount
        tapCount = 0
        if (count > 0) {
            tapListeners.forEach { it.onTap(event, target, context, count) }
        }
    }

    /**
     * The pointers of the multi-touch start, where they are now; a finger that has left keeps its
     * last place.
     */
    private fun currentMultiPointers(event: MotionEvent): Array<Pointer> =
        Array(multiStartIds.size) { i ->
            val index = event.findPointerIndex(multiStartIds[i])
            // findPointerIndex returns -1 for an id that is no longer in the event.
            if (index >= 0) pointerOf(event, index) else multiLastPointers[i]
        }

    private fun movedEnough(last: Array<Pointer>, now: Array<Pointer>): Boolean {
        // Reports a move when any finger has moved farther than the threshold (the squared
        // distance against the squared threshold). Otherwise it compares the spread of the first
        // two fingers: going from 100 px to 110 px apart gives a ratio of 1.1, and a change of 0.1
        // is reported when minPinchUpdateScale is 0.05.
        if (multiTouchMovementThreshold < 0f || minPinchUpdateScale < 0f) return true
        val moved = last.indices.any { distanceSquare(last[it], now[it]) > multiTouchMovementThreshold * multiTouchMovementThreshold }
        if (moved) return true
        if (last.size < 2 || minPinchUpdateScale < 0f) return false
        val before = distanceSquare(last[0], last[1])
        val after = distanceSquare(now[0], now[1])
        // When the two fingers started at the same point, any separation counts as a change.
        if (before == 0f) return after > 0f
        return abs(kotlin.math.sqrt(after / before) - 1f) > minPinchUpdateScale
    }

    private fun pointerOf(event: MotionEvent, index: Int) = Pointer(event.getX(index), event.getY(index))

    private fun distanceSquare(a: Pointer, b: Pointer): Float {
        val dx = b.x - a.x
        val dy = b.y - a.y
        return dx * dx + dy * dy
    }

    /**
     * Keeps only the masked action and the x and y of each pointer.
     */
    private fun MotionEvent.toShadowEvent(): ShadowMotionEvent =
        ShadowMotionEvent(
            actionMasked,
            FloatArray(pointerCount) { getX(it) },
            FloatArray(pointerCount) { getY(it) }
        )

    private companion object {
        // These are the handler message ids read by handleMessage.
        const val LONG_PRESS = 1
        const val HOLD = 2
        const val TAP = 3
    }
}
