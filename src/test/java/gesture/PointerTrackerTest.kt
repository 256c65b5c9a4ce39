/*
 * Checks PointerTracker.computeTransform, which maps finger positions at start and stop to a float
 * array. The tests read indices 0 and 1 as translation, 2 as scale, 3 and 4 as the sine and cosine
 * of the rotation, and 5 and 6 as the pivot. The apply helper moves a start point by that
 * transform, ignoring rotation, so the pinch test can check that each finger lands on its stop
 * point.
 */
package gesture

import android.app.Application
import android.graphics.PointF
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PointerTrackerTest {

    /** Scales about the pivot, then translates, as PhotoView applies the transform. */
    private fun apply(t: FloatArray, p: PointF) =
        PointF((p.x - t[5]) * t[2] + t[5] + t[0], (p.y - t[6]) * t[2] + t[6] + t[1])

    private fun assertPoint(expected: PointF, actual: PointF) {
        assertEquals(expected.x, actual.x, 1e-3f)
        assertEquals(expected.y, actual.y, 1e-3f)
    }

    @Test
    fun pinchAndPanCarryBothFingersOntoTheirNewPlaces() {
        val start = arrayOf(PointF(100f, 100f), PointF(200f, 100f))
        val stop = arrayOf(PointF(60f, 130f), PointF(260f, 130f))

        // The fingers are 100 apart at the start and 200 apart at the stop, so the scale is 2.
        // Both pairs lie on a horizontal line, so there is no rotation: sine 0, cosine 1.
        val t = PointerTracker.computeTransform(start, stop)

        assertEquals(2f, t[2], 1e-4f)
        assertEquals(0f, t[3], 1e-4f)
        assertEquals(1f, t[4], 1e-4f)
        start.indices.forEach { assertPoint(stop[it], apply(t, start[it])) }
    }

    @Test
    fun quarterTurnIsReportedAsSineAndCosine() {
        val start = arrayOf(PointF(0f, 0f), PointF(100f, 0f))
        // The vector between the fingers turns from (100, 0) to (0, 100) at the same length. That
        // gives scale 1, sine 1 and cosine 0, with the translation expected at zero.
        val stop = arrayOf(PointF(50f, -50f), PointF(50f, 50f))

        val t = PointerTracker.computeTransform(start, stop)

        assertEquals(1f, t[2], 1e-4f)
        assertEquals(1f, t[3], 1e-4f)
        assertEquals(0f, t[4], 1e-4f)
        assertPoint(PointF(0f, 0f), PointF(t[0], t[1]))
    }

    @Test
    fun oneFingerOnlyMoves() {
        // With a single finger the scale is exactly 1. The translation is stop minus start: (40 −
        // 10, 10 − 20) = (30, −10).
        val t = PointerTracker.computeTransform(arrayOf(PointF(10f, 20f)), arrayOf(PointF(40f, 10f)))

        assertEquals(1f, t[2], 0f)
        assertPoint(PointF(30f, -10f), PointF(t[0], t[1]))
    }
}
