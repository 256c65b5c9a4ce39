/*
 * Wraps a 4×4 mask with one white pixel in BitmapFilter, once with the mode given and once with
 * the mode left for createMask to choose. Both times the filter is expected to keep the very
 * bitmap it was given and to report opacity at pixel positions.
 */
package imagefilter

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import app.cyvozo.BitmapFilterResult.MaskColorMode
import com.garviria.renrenex.common.model.BitmapHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A white-on-transparent mask keeps what is opaque; a mask of unknown mode that meets a
 * transparent pixel before any black one is read as white-on-transparent.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BitmapFilterTest {

    private fun mask(): Bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply {
        eraseColor(Color.TRANSPARENT)
        // The only non-transparent pixel is at (2, 2). The corner (0, 0) stays transparent and no
        // pixel is black.
        setPixel(2, 2, Color.WHITE)
    }

    @Test
    fun aWhiteOnTransparentMaskIsOpaqueWhereItIsWhite() {
        val bitmap = mask()
        val filter = BitmapFilter.apply(bitmap, MaskColorMode.WHITE_TRANSPARENT)
        // assertSame shows the filter holds the given bitmap, not a copy.
        assertSame(bitmap, filter.getBitmap())
        assertTrue(filter.isOpaqueAt(2, 2))
        assertFalse(filter.isOpaqueAt(0, 0))
    }

    @Test
    fun anUnknownMaskStartingTransparentIsReadAsWhiteOnTransparent() {
        val bitmap = mask()
        // createMask gets no mode here. Since the scan meets a transparent pixel before any black
        // one, it is expected to choose white-on-transparent.
        val filter = BitmapFilter.createMask(BitmapHolder(bitmap))
        assertSame(bitmap, filter.getBitmap())
        assertTrue(filter.isOpaqueAt(2, 2))
        // width matches the bitmap's 4 pixels.
        assertEquals(4, filter.width)
    }
}
