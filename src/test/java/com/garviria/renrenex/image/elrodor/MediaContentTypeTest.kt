package com.garviria.renrenex.image.elrodor

import android.app.Application
import android.graphics.Bitmap
import com.garviria.common.CBSize
import com.garviria.renrenex.common.model.BitmapHolder
import com.garviria.renrenex.image.elrodor.source.ColorImageFactory
import com.garviria.renrenex.image.elrodor.source.ContentImageFactory
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import testsupport.DeviceGallery
import java.io.ByteArrayOutputStream

/**
 * How the image loader names content: by mime type (a WebP left undecided), by the bytes, the
 * colour urls it paints, and the size of a gallery photo as shown.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MediaContentTypeTest {

    @Test
    fun mimeTypesMapToContentTypes() {
        assertEquals(MediaContentType.Png, MediaContentType.fromMimeType("image/png"))
        // Parameters after the semicolon do not change the result.
        assertEquals(MediaContentType.Jpeg, MediaContentType.fromMimeType("image/jpeg; charset=binary"))
        // WebP gives WebpUnknown rather than a specific WebP type.
        assertEquals(MediaContentType.WebpUnknown, MediaContentType.fromMimeType("image/webp"))
        // A non-image type gives null rather than a default.
        assertNull(MediaContentType.fromMimeType("video/mp4"))
    }

    @Test
    fun streamsAreDetectedFromTheirBytes() = runBlocking {
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()

        // The stream is passed as a supplier, and a real PNG encoding is recognised from its
        // bytes.
        assertEquals(MediaContentType.Png, MediaContentType.fromStream { png.inputStream() })
        val missing = runCatching { MediaContentType.fromStream { null } }
        // A supplier that returns null makes fromStream throw IllegalArgumentException. The exact
        // class is compared, so a subclass would fail.
        assertEquals(IllegalArgumentException::class.java, missing.exceptionOrNull()?.javaClass)
    }

    @Test
    fun colorUrlsPaintTheRequestedSize() {
        val holder = ColorImageFactory().loadImage("r", "color://#FF0000", DisplaySize(3, 2)) as BitmapHolder

        assertEquals(3, holder.data.width)
        assertEquals(2, holder.data.height)
        // Pixel (1, 1) lies inside the 3x2 bitmap and must equal the url's colour as an opaque
        // ARGB int.
        assertEquals(0xFFFF0000.toInt(), holder.data.getPixel(1, 1))
    }

    @Test
    fun aGalleryPhotoTurnedSidewaysIsSizedAsShown() {
        val gallery = DeviceGallery()
        try {
            // Stored as 80 by 60 with orientation 90.
            val photo = gallery.addImage(1, "camera", width = 80, height = 60, orientation = 90)

            // A 90-degree rotation swaps the sides, so the size as shown is 60 wide by 80 high.
            assertEquals(CBSize(60, 80), ContentImageFactory(RuntimeEnvironment.getApplication()).getOriginalImageSize(photo.toString()))
        } finally {
            gallery.close()
        }
    }
}
