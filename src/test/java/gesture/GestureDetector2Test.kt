/*
 * Feeds synthetic MotionEvents to a GestureDetector2 running on Robolectric's main looper, with
 * the real ViewConfiguration timeouts. One Recorder, registered for every listener kind, appends a
 * short string per callback to calls in call order. The touch and twoFingers helpers build each
 * event with the test's shared downTime, pass it to onTouchEvent and recycle it. idle advances the
 * looper clock so that delayed decisions such as tap counting and long press get their turn before
 * the assertions compare the recorded strings.
 */
package gesture

import android.app.Application
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewConfiguration
import app.gesture.Pointer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * Touch events in, gestures out: taps are counted, a move past the slop is a drag from the down
 * point, two fingers make a multi-touch, and a still finger becomes a long press.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GestureDetector2Test {
    /**
     * The slops are squared distances, compared with dx² + dy² without a square root. 100 is a
     * radius of 10 pixels for starting a drag, and 400 is a radius of 20 pixels for a second tap
     * to join the first.
     */
    private val detector = GestureDetector2(
        Looper.getMainLooper(),
        ViewConfiguration.get(RuntimeEnvironment.getApplication()),
        touchSlopSquare = 100f,
        doubleTapTouchSlopSquare = 400f,
        minPinchUpdateScale = -1f,
        multiTouchMovementThreshold = -1f
    )
    private val calls = mutableListOf<String>()
    private val listener = Recorder(calls)
    /**
     * Every event in a test shares this down time, so they all belong to the gesture that began
     * with the first ACTION_DOWN.
     */
    private val downTime = SystemClock.uptimeMillis()

    /**
     * The same Recorder is added as all four kinds of listener, so lifecycle, pending, drag and
     * tap callbacks land in one ordered list.
     */
    init {
        detector.addLifecycleListener(listener)
        detector.addPendingListener(listener)
        detector.addDragListener(listener)
        detector.addTapListener(listener)
    }

    private fun touch(action: Int, x: Float, y: Float) {
        val event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0)
        detector.onTouchEvent(event, "target", null)
        // A recycled MotionEvent must not be used again, so the event is valid only during
        // onTouchEvent.
        event.recycle()
    }

    private fun twoFingers(action: Int, p0: Pointer, p1: Pointer) {
        // Pointer ids 0 and 1 stay fixed, so the detector can pair each finger's start and stop
        // positions.
        val ids = arrayOf(MotionEvent.PointerProperties().apply { id = 0 }, MotionEvent.PointerProperties().apply { id = 1 })
        val coords = arrayOf(
            MotionEvent.PointerCoords().apply { x = p0.x; y = p0.y },
            MotionEvent.PointerCoords().apply { x = p1.x; y = p1.y }
        )
        // Two pointers, with zero meta state, button state, device, edge flags, source and flags,
        // and a precision of 1 on both axes.
        val event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 2, ids, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
        detector.onTouchEvent(event, "target", null)
        event.recycle()
    }

    /**
     * idleFor moves the main looper's clock forward and runs every message that falls due within
     * that time.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun twoQuickTapsNearEachOtherAreOneDoubleTap() {
        touch(MotionEvent.ACTION_DOWN, 50f, 50f)
        touch(MotionEvent.ACTION_UP, 50f, 50f)
        touch(MotionEvent.ACTION_DOWN, 55f, 52f)
        touch(MotionEvent.ACTION_UP, 55f, 52f)
        // No tap is reported while the double-tap timeout is still running, because another tap
        // could still join the count.
        assertTrue(calls.none { it.startsWith("tap") })

        idle(ViewConfiguration.getDoubleTapTimeout() + 10L)

        // Once the timeout has passed, a single tap with count 2 arrives. Each down-up pair still
        // opens and closes its own lifecycle, giving two starts and two ends.
        assertEquals(listOf("tap 2"), calls.filter { it.startsWith("tap") })
        assertEquals(2, calls.count { it == "start" })
        assertEquals(2, calls.count { it == "end" })
    }

    @Test
    fun aTapFarFromThePreviousOneIsCountedApart() {
        touch(MotionEvent.ACTION_DOWN, 10f, 10f)
        touch(MotionEvent.ACTION_UP, 10f, 10f)
        // (200, 200) is 190² + 190² = 72200 squared pixels from (10, 10), far past 400. So each
        // tap is counted on its own with count 1.
        touch(MotionEvent.ACTION_DOWN, 200f, 200f)
        touch(MotionEvent.ACTION_UP, 200f, 200f)
        idle(ViewConfiguration.getDoubleTapTimeout() + 10L)

        assertEquals(listOf("tap 1", "tap 1"), calls.filter { it.startsWith("tap") })
    }

    @Test
    fun aMovePastTheSlopDragsFromTheDownPoint() {
        touch(MotionEvent.ACTION_DOWN, 0f, 0f)
        touch(MotionEvent.ACTION_MOVE, 5f, 5f) // 50 < 100: still pending
        // 30² + 40² = 2500 > 100, so the drag begins here. Its start is still reported as the down
        // point (0, 0), not as this move.
        touch(MotionEvent.ACTION_MOVE, 30f, 40f)
        touch(MotionEvent.ACTION_UP, 30f, 40f)
        idle(1000)

        // Fling callbacks are left out of the comparison, so the test holds whether or not a fling
        // follows. A finished drag is expected to bring no up and no tap.
        assertEquals(
            listOf("start", "down", "dragBegin", "drag 0,0 -> 30,40", "dragEnd 0,0 -> 30,40", "end"),
            calls.filter { !it.startsWith("fling") }
        )
    }

    @Test
    fun aStillFingerBecomesALongPressThenAHold() {
        touch(MotionEvent.ACTION_DOWN, 20f, 20f)
        idle(ViewConfiguration.getLongPressTimeout() + 10L)
        assertEquals(listOf("start", "down", "longPress"), calls)

        // A second long-press timeout of stillness turns the long press into a hold. The later
        // lift reports up, but no tap.
        idle(ViewConfiguration.getLongPressTimeout() + 10L)
        touch(MotionEvent.ACTION_UP, 20f, 20f)
        idle(1000)

        assertEquals(listOf("start", "down", "longPress", "hold", "up", "end"), calls)
    }

    @Test
    fun twoFingersMakeAMultiTouchFromWhereTheyWentDown() {
        touch(MotionEvent.ACTION_DOWN, 0f, 0f)
        // ACTION_POINTER_DOWN carries the index of the finger that went down, here 1, shifted into
        // the action's pointer-index bits.
        twoFingers(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), Pointer(0f, 0f), Pointer(100f, 0f))
        twoFingers(MotionEvent.ACTION_MOVE, Pointer(0f, 0f), Pointer(200f, 0f))
        twoFingers(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), Pointer(0f, 0f), Pointer(200f, 0f))
        touch(MotionEvent.ACTION_UP, 0f, 0f)
        idle(1000)

        // The multi-touch start pointers stay where both fingers were at ACTION_POINTER_DOWN.
        // Neither the multi-touch nor the final lift of the first finger produces a drag, up or
        // tap.
        assertEquals(
            listOf(
                "start", "down",
                "multiStart [0,0, 100,0]",
                "multi [0,0, 100,0] -> [0,0, 200,0]",
                "multiEnd [0,0, 100,0] -> [0,0, 200,0]",
                "end"
            ),
            calls
        )
    }

    private class Recorder(val calls: MutableList<String>) : GestureListener {
        /**
         * Pointers print as x,y truncated to whole numbers, so the expected strings don't depend
         * on float formatting.
         */
        private fun Pointer.s() = "${x.toInt()},${y.toInt()}"
        private fun Array<Pointer>.s() = joinToString(", ", "[", "]") { it.s() }

        override fun onLifecycleStart(event: ShadowMotionEvent, target: Any?, context: Any?) { calls += "start" }
        override fun onLifecycleEnd(event: ShadowMotionEvent, target: Any?, context: Any?) { calls += "end" }
        override fun onDown(event: ShadowMotionEvent, target: Any?, context: Any?) { calls += "down" }
        override fun onUp(event: ShadowMotionEvent, target: Any?, context: Any?) { calls += "up" }
        override fun onLongPress(event: ShadowMotionEvent, target: Any?, context: Any?) { calls += "longPress" }
        override fun onHold(event: ShadowMotionEvent, target: Any?, context: Any?) { calls += "hold" }
        override fun onTap(event: ShadowMotionEvent, target: Any?, context: Any?, tapCount: Int) { calls += "tap $tapCount" }
        override fun onDragBegin(event: ShadowMotionEvent, target: Any?, context: Any?) { calls += "dragBegin" }
        override fun onDragDoing(event: ShadowMotionEvent, target: Any?, context: Any?, startPointer: Pointer, stopPointer: Pointer) {
            calls += "drag ${startPointer.s()} -> ${stopPointer.s()}"
        }
        override fun onDragEnd(event: ShadowMotionEvent, target: Any?, context: Any?, startPointer: Pointer, stopPointer: Pointer) {
            calls += "dragEnd ${startPointer.s()} -> ${stopPointer.s()}"
        }
        override fun onFling(event: ShadowMotionEvent, target: Any?, context: Any?, startPointer: Pointer, stopPointer: Pointer, velocityX: Float, velocityY: Float) {
            calls += "fling"
        }
        override fun onMultiTouchStart(event: ShadowMotionEvent, target: Any?, context: Any?, startPointers: Array<Pointer>) {
            calls += "multiStart ${startPointers.s()}"
        }
        override fun onMultiTouchDoing(event: ShadowMotionEvent, target: Any?, context: Any?, startPointers: Array<Pointer>, stopPointers: Array<Pointer>) {
            calls += "multi ${startPointers.s()} -> ${stopPointers.s()}"
        }
        override fun onMultiTouchEnd(event: ShadowMotionEvent, target: Any?, context: Any?, startPointers: Array<Pointer>, stopPointers: Array<Pointer>) {
            calls += "multiEnd ${startPointers.s()} -> ${stopPointers.s()}"
        }
    }
}
