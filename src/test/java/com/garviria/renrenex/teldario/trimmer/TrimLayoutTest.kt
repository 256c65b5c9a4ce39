package com.garviria.renrenex.teldario.trimmer

import com.garviria.common.MediaTime
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * Where the trim window opens: the time-to-pixel scale and the four layout cases of createLayout.
 */
class TrimLayoutTest {

    private fun calculator(videoSeconds: Int) = TrimTimeCalculator().apply {
        currentTime = MediaTime.Second(videoSeconds)
        thumbSliderWidth = 300
    }

    @Test
    fun aShortVideoSpansTheWholeStrip() {
        val calc = calculator(10)
        assertEquals(30f, calc.pixelsPerSecond, 1e-4f)
        assertEquals(MediaTime.Second(5).timeInMilli, calc.positionToTime(150f).timeInMilli)

        val setting = createLayout(MediaTime.Second(10), MediaTime.Second(2), MediaTime.Second(8), calc)
        assertEquals(InitSetting(0f, 60f, 240f), setting)
    }

    @Test
    fun aLongVideoShowsThirtySecondsAndPinsAWindowNearTheEndToTheEnd() {
        val calc = calculator(100)
        assertEquals(10f, calc.pixelsPerSecond, 1e-4f)

        // Selection ends within the first 30 s: no scrolling.
        assertEquals(
            InitSetting(0f, 50f, 200f),
            createLayout(MediaTime.Second(100), MediaTime.Second(5), MediaTime.Second(20), calc)
        )
        // Selection starts within the last 30 s: the window is pinned to the end (offset 70 s).
        assertEquals(
            InitSetting(700f, 50f, 200f),
            createLayout(MediaTime.Second(100), MediaTime.Second(75), MediaTime.Second(90), calc)
        )
        // Otherwise the window starts at the selection.
        assertEquals(
            InitSetting(400f, 0f, 100f),
            createLayout(MediaTime.Second(100), MediaTime.Second(40), MediaTime.Second(50), calc)
        )
    }
}
