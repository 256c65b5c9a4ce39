/*
 * Each test blurs a 9x9 black bitmap with one white pixel at its centre (4, 4), except the last,
 * which asks for radius 0 and expects null.
 */
package blur

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The stack blur spreads a bright pixel over its radius only, keeps the alpha, and copies the
 * input unless it may reuse it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FastBlurTest {

    private fun dotBitmap(): Bitmap =
        Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.BLACK)
            setPixel(4, 4, Color.WHITE)
        }

    @Test
    fun aWhiteDotSpreadsWithinTheRadiusOnly() {
        val input = dotBitmap()
        // Radius 2 reaches rows and columns 2 to 6, so the corners (0, 0) and (8, 8) are checked
        // to stay black.
        val out = FastBlur.blur(input, 2, canReuseInBitmap = false)!!

        val centre = Color.red(out.getPixel(4, 4))
        val near = Color.red(out.getPixel(5, 4))
        val edge = Color.red(out.getPixel(6, 6))
        // The white is spread out, so the centre drops below 255 but stays lit.
        assertTrue("centre dimmed: $centre", centre in 1..254)
        assertTrue("neighbour lit: $near", near in 1 until centre)
        // (6, 6) is two steps off on both axes, at the edge of the radius, so it may get no more
        // than the adjacent pixel.
        assertTrue("radius edge not brighter than the neighbour: $edge", edge <= near)
        assertEquals(0, Color.red(out.getPixel(0, 0)))
        assertEquals(0, Color.red(out.getPixel(8, 8)))
        assertEquals(255, Color.alpha(out.getPixel(0, 0)))
        // Grey stays grey.
        assertEquals(centre, Color.green(out.getPixel(4, 4)))
        // The input was copied.
        assertEquals(Color.WHITE, input.getPixel(4, 4))
    }

    @Test
    fun reusingTheInputBlursItInPlace() {
        val input = dotBitmap()
        // The returned bitmap is the input itself, and its centre is then checked to be dimmed.
        assertSame(input, FastBlur.blur(input, 1, canReuseInBitmap = true))
        assertTrue(Color.red(input.getPixel(4, 4)) < 255)
    }

    @Test
    fun aRadiusBelowOneGivesNothing() {
        assertNull(FastBlur.blur(dotBitmap(), 0, canReuseInBitmap = false))
    }
}
