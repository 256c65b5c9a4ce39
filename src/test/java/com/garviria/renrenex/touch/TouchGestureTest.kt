/*
 * Checks fromEvents and CBTouch.gesturesFromMotionEvents. The transform tests build two
 * CTouchEvents with the event helper, pass them with a CBPointF to fromEvents, and compare the
 * move, rotate, scale and touchCount it returns. The stream tests push MotionEvents into a
 * PublishSubject and subscribe to the outer stream of gestures. For each inner stream they record
 * its events and whether it completed, so each assertion reads what had arrived when it runs.
 */
package com.garviria.renrenex.touch

import android.app.Application
import android.view.MotionEvent
import com.garviria.common.CBPointF
import io.reactivex.subjects.PublishSubject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import kotlin.math.PI

/**
 * The touch rules: motion events split into one stream per gesture, and a pair of events gives
 * the move, rotation and scale the user meant.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TouchGestureTest {

    /**
     * Each pair is a touch id and its point, so one finger keeps its id across the two events
     * compared.
     */
    private fun event(time: Long, vararg touches: Pair<Int, CBPointF>) =
        CTouchEvent(time, touches.map { (id, point) -> CTouch(id, point) })

    @Test
    fun oneFingerMovesWithoutRotatingOrScaling() {
        val transform = fromEvents(
            CBPointF(),
            event(0, 0 to CBPointF(10f, 10f)),
            event(16, 0 to CBPointF(13f, 6f))
        )
        // Finger 0 goes from (10, 10) to (13, 6): 13 - 10 = 3 and 6 - 10 = -4.
        assertEquals(CBPointF(3f, -4f), transform.move)
        assertEquals(0f, transform.rotate)
        assertEquals(1f, transform.scale)
        assertEquals(1, transform.touchCount)
    }

    @Test
    fun twoFingersTurningAQuarterAndSpreadingTwiceRotateAndScaleAboutTheFirstFinger() {
        val transform = fromEvents(
            CBPointF(0f, 0f),
            event(0, 0 to CBPointF(0f, 0f), 1 to CBPointF(10f, 0f)),
            event(16, 0 to CBPointF(0f, 0f), 1 to CBPointF(0f, 20f))
        )
        // Relative to finger 0 at the origin, finger 1 goes from (10, 0), at angle 0 and length
        // 10, to (0, 20), at angle π/2 and length 20. That is a rotation of π/2 and a scale of 20
        // / 10 = 2.
        assertEquals((PI / 2).toFloat(), transform.rotate, 1e-5f)
        assertEquals(2f, transform.scale, 1e-5f)
        assertEquals(0f, transform.move.x, 1e-5f)
        assertEquals(0f, transform.move.y, 1e-5f)
        assertEquals(2, transform.touchCount)
    }

    @Test
    fun aFingerAddedBetweenEventsGivesNoMove() {
        val transform = fromEvents(
            CBPointF(),
            event(0, 0 to CBPointF(10f, 10f)),
            event(16, 0 to CBPointF(30f, 30f), 1 to CBPointF(50f, 50f))
        )
        // Finger 0 moved by (20, 20), yet with the touch count going from one to two the move is
        // zero.
        assertEquals(CBPointF(0f, 0f), transform.move)
        assertEquals(1f, transform.scale)
    }

    @Test
    fun motionEventsSplitIntoOneStreamPerGesture() {
        val motions = PublishSubject.create<MotionEvent>()
        val gestures = mutableListOf<List<CTouchEvent>>()
        val completed = mutableListOf<Boolean>()
        CBTouch.gesturesFromMotionEvents(motions).subscribe { gesture ->
            val events = mutableListOf<CTouchEvent>()
            gestures.add(events)
            // The index is taken before the flag is added, so this gesture's completion callback
            // sets its own flag.
            val index = completed.size
            completed.add(false)
            gesture.subscribe({ events.add(it) }, {}, { completed[index] = true })
        }

        motions.onNext(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 2f, 0))
        motions.onNext(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 5f, 6f, 0))
        motions.onNext(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 5f, 6f, 0))
        // A new ACTION_DOWN after the ACTION_UP starts a second gesture; the first has completed
        // and the second stays open.
        motions.onNext(MotionEvent.obtain(30, 30, MotionEvent.ACTION_DOWN, 7f, 8f, 0))

        assertEquals(2, gestures.size)
        assertEquals(listOf(0L, 10L, 20L), gestures[0].map { it.time })
        assertEquals(CBPointF(5f, 6f), gestures[0][1].touches[0].pointCopy)
        assertTrue(completed[0])
        assertEquals(listOf(30L), gestures[1].map { it.time })
        assertEquals(false, completed[1])
    }

    @Test
    fun aCancelledGestureEndsWithACancelEvent() {
        val motions = PublishSubject.create<MotionEvent>()
        val events = mutableListOf<CTouchEvent>()
        CBTouch.gesturesFromMotionEvents(motions).subscribe { it.subscribe { e -> events.add(e) } }

        motions.onNext(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 2f, 0))
        // ACTION_CANCEL ends the gesture and is itself delivered as its second event.
        motions.onNext(MotionEvent.obtain(0, 5, MotionEvent.ACTION_CANCEL, 1f, 2f, 0))

        assertEquals(2, events.size)
        assertTrue(events[1] is CTouchEventImpl)
    }
}
