/*
 * Builds small ARGB bitmaps by hand and runs ContourDetector.detect on them. One mask is expected
 * to give a path around its fully opaque block, and the other, with nothing counted as opaque, to
 * give null.
 */
package imagecontour

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The clip path of a mask follows the border of its opaque region.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ContourDetectorTest {

    @Test
    fun theContourOfAnOpaqueSquareIsItsBorder() {
        val mask = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
        // The opaque block spans columns 3 to 6 and rows 2 to 7.
        for (x in 3..6) for (y in 2..7) mask.setPixel(x, y, Color.WHITE)
        // Half-transparent pixels count as outside.
        mask.setPixel(2, 4, Color.argb(100, 255, 255, 255))

        val path = ContourDetector().detect(mask)
        assertNotNull(path)
        val bounds = RectF().also { path!!.computeBounds(it, true) }
        // The expected bounds end at the last opaque column and row (6, 7), not one past them. Had
        // the alpha-100 pixel counted, the left edge would be 2.
        assertEquals(RectF(3f, 2f, 6f, 7f), bounds)
    }

    @Test
    fun aMaskWithNothingOpaqueHasNoContour() {
        val mask = Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888)
        mask.setPixel(2, 2, Color.argb(60, 255, 255, 255))
        // An alpha of 60 is the only non-transparent pixel, and detect is expected to return null
        // rather than an empty path.
        assertNull(ContourDetector().detect(mask))
    }
}
