package palette

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The colour scheme the photo analysis takes from a picture: primary and secondary first, then the
 * palette's named swatches.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PaletteColorsTest {

    @Test
    fun primaryIsTheDarkestSwatchAndSecondaryAnotherOne() {
        val darkRed = Color.rgb(120, 10, 10)
        val lightBlue = Color.rgb(120, 180, 250)
        val bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
        for (x in 0 until 100) for (y in 0 until 100) {
            bitmap.setPixel(x, y, if (x < 50) darkRed else lightBlue)
        }

        val swatches = PaletteColors.extractColorScheme(bitmap).swatches

        assertEquals(listOf("Primary", "Secondary"), swatches.take(2).map { it.name })
        val primary = swatches[0].color
        val secondary = swatches[1].color
        // The darker of the two colours leads (lowest grey value), the other one follows.
        assertTrue(primary.grayscale().red < secondary.grayscale().red)
        assertTrue(swatches.size > 2)
    }
}
