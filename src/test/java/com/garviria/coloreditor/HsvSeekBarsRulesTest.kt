package com.garviria.coloreditor

import android.app.Application
import android.graphics.Color
import com.garviria.renrenex.google_beta.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The colour editor's bars: a colour splits into hue (as a fraction of the circle), saturation and
 * value, one bar each; a bar's change keeps the other two components; a grey keeps the last hue.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HsvSeekBarsRulesTest {

    @Test
    fun eachBarEditsItsOwnComponent() {
        val bars = HsvSeekBars(RuntimeEnvironment.getApplication(), null)
        val hue = bars.findViewById<HsvSeekBar>(R.id.hue_seek_bar)
        val saturation = bars.findViewById<HsvSeekBar>(R.id.saturation_seek_bar)
        val value = bars.findViewById<HsvSeekBar>(R.id.value_seek_bar)
        val picked = mutableListOf<Int>()
        bars.setColorChangeListener { picked += it }

        bars.updateColor(Color.rgb(0, 128, 255))
        assertEquals(210f / 360, hue.value, 0.01f)
        assertEquals(1f, saturation.value, 0.01f)
        assertEquals(1f, value.value, 0.01f)

        // Half saturation keeps the hue and the value; out-of-range values are clamped.
        saturation.value = 0.5f
        val hsv = FloatArray(3).also { Color.colorToHSV(picked.last(), it) }
        assertEquals(210f, hsv[0], 1f)
        assertEquals(0.5f, hsv[1], 0.01f)
        assertEquals(1f, hsv[2], 0.01f)
        value.value = -0.5f
        assertEquals(0f, value.value, 0f)

        // A grey has no hue of its own: the hue bar keeps the one it had.
        bars.updateColor(Color.GRAY)
        assertEquals(210f / 360, hue.value, 0.01f)
        assertEquals(0f, saturation.value, 0.01f)
    }
}
