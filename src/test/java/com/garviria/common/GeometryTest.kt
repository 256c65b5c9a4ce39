/*
 * Checks the geometry helpers in plain JUnit, with no Android runtime. It covers the bounding box
 * of a rotated or moved scrap, two CBTransforms composed, the pinch scale and angle between two
 * finger vectors, mapRange and scaleTime. Float results are compared within eps.
 */
package com.garviria.common

import app.interpolator.scaleTime
import com.garviria.renrenex.util.getBoundingRect
import com.garviria.util.mapRange
import org.junit.Assert.assertEquals
import org.junit.Test
import kotlin.math.PI

/**
 * Scrap geometry: bounding boxes, composed transforms, gesture scale and time loops.
 */
class GeometryTest {

    /**
     * Tolerance for float comparisons, which absorbs rounding in the sine and cosine of a quarter
     * turn.
     */
    private val eps = 1e-4f

    @Test
    fun boundingRectOfRotatedScrapSwapsItsSides() {
        // A 10 by 20 scrap turned a quarter turn about (0, 0) has a box 20 wide and 10 high,
        // centred on the position.
        val box = CBPositioning(CBPointF(0f, 0f), (PI / 2).toFloat(), 1f, 0).getBoundingRect(10f, 20f)
        assertEquals(-10f, box.left, eps)
        assertEquals(-5f, box.top, eps)
        assertEquals(10f, box.right, eps)
        assertEquals(5f, box.bottom, eps)

        // Unrotated at centre (100, 50), half-sizes 5 and 10 give 95..105 across and 40..60 down.
        val moved = CBPositioning(CBPointF(100f, 50f), 0f, 1f, 0).getBoundingRect(10f, 20f)
        assertEquals(CBRectF(95f, 40f, 105f, 60f), moved)
    }

    @Test
    fun composedTransformTurnsAndScalesTheFirstMove() {
        // The first move (1, 0), turned a quarter turn and scaled by 2, becomes (0, 2); adding the
        // second move (5, 0) gives (5, 2).
        val t = CBTransform(move = CBPointF(1f, 0f)) +
            CBTransform(move = CBPointF(5f, 0f), rotate = (PI / 2).toFloat(), scale = 2f, z = 1)
        assertEquals(5f, t.move.x, eps)
        assertEquals(2f, t.move.y, eps)
        assertEquals(2f, t.scale, eps)
        assertEquals(1, t.z)
    }

    @Test
    fun pinchScaleIsTheRatioOfFingerDistances() {
        val before = CBVector(CBPointF(0f, 0f), CBPointF(3f, 4f))
        val after = CBVector(CBPointF(1f, 1f), CBPointF(7f, 9f))
        // The first vector is 5 long and the second, (6, 8), is 10 long, so the ratio is 2; both
        // point the same way, so the angle is 0.
        assertEquals(2.0, before.scaleTo(after), 1e-6)
        assertEquals(0.0, before.angleTo(after), 1e-6)
    }

    @Test
    fun mapsRangesAndLoopsTime() {
        // 5 is halfway through 0..10, so it maps to 150; 20 lies outside the range and, with
        // clamping on, gives 200.
        assertEquals(150f, mapRange(5f, 0f, 10f, 100f, 200f, false), eps)
        assertEquals(200f, mapRange(20f, 0f, 10f, 100f, 200f, true), eps)
        // -700 µs wrapped into a 300 µs loop is -700 + 3 × 300 = 200.
        val looped = scaleTime(MediaTime.MicroSecond(-700L), MediaTime.MicroSecond(300L))
        assertEquals(200L, looped.timeInMicro)
    }
}
