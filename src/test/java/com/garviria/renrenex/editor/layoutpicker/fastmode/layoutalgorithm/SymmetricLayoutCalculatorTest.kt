package com.garviria.renrenex.editor.layoutpicker.fastmode.layoutalgorithm

import android.app.Application
import com.garviria.common.CBSize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The symmetric layout puts the photos in two rows meeting at the canvas centre line: every photo
 * keeps its input position and order, the rows hold ceil(n/2) and floor(n/2) photos, and the slots
 * neither overlap nor leave the canvas.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SymmetricLayoutCalculatorTest {

    @Test
    fun photosSplitIntoTwoRowsOfNonOverlappingSlotsInsideTheCanvas() {
        val canvas = CBSize(1000, 1000)
        for (axis in listOf(Axis.X, Axis.Y)) for (n in 5..9) {
            val photos = (0 until n).map { if (it % 2 == 0) CBSize(1200, 800) else CBSize(800, 1200) }
            val option = SymmetricLayoutCalculator(axis).generateLayout(photos, canvas)
            val slots = option.scraps
            assertEquals((1..n).toList(), slots.map { it.z })
            slots.forEachIndexed { i, s -> assertEquals(photos[i].aspectRatio, s.aspectRatio, 0.01f) }
            val rows = slots.groupBy { if (axis == Axis.X) it.centerPoint.y > 500f else it.centerPoint.x > 500f }
            assertEquals("$axis $n", setOf((n + 1) / 2, n / 2), rows.values.map { it.size }.toSet())
            slots.forEach { assertTrue("$axis $n $it", it.left >= 0f && it.top >= 0f && it.right <= 1000f && it.bottom <= 1000f) }
            for (a in slots.indices) for (b in a + 1 until slots.size) {
                val p = slots[a]; val q = slots[b]
                assertFalse("$axis $n: $a/$b", p.left < q.right - 0.5f && q.left < p.right - 0.5f && p.top < q.bottom - 0.5f && q.top < p.bottom - 0.5f)
            }
        }
    }
}
