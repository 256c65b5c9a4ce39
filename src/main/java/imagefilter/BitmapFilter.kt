package imagefilter

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.cyvozo.BitmapFilterResult
import app.cyvozo.BitmapFilterResult.MaskColorMode
import com.garviria.renrenex.common.model.DataHolder
import java.io.File

/**
 * Builds the mask filters over a bitmap: [BitmapFilterResult] reads the bitmap as a mask in the
 * given colour mode and turns it into an alpha mask when asked.
 */
object BitmapFilter {

    /** [bitmap] read as a mask in [mode]. */
    @JvmStatic
    fun apply(bitmap: Bitmap, mode: MaskColorMode): BitmapFilterResult = BitmapFilterResult(bitmap, mode)

    /** The image file at [file] read as a mask in [mode]; null when it does not decode. */
    @JvmStatic
    fun apply(file: File, mode: MaskColorMode): BitmapFilterResult? =
        BitmapFactory.decodeFile(file.absolutePath)?.let { BitmapFilterResult(it, mode) }

    /** The cutout [originBitmap] read as a mask in [maskColorMode]. */
    @JvmStatic
    fun applyMask(originBitmap: Bitmap, maskColorMode: MaskColorMode): BitmapFilterResult =
        BitmapFilterResult(originBitmap, maskColorMode)

    /** A loaded image read as a mask in [mode]. */
    @JvmStatic
    fun applyColorMode(image: DataHolder<*>, mode: MaskColorMode): BitmapFilterResult =
        BitmapFilterResult(image.data as Bitmap, mode)

    /** A loaded image read as a mask in [mode]. */
    @JvmStatic
    fun createFilter(image: DataHolder<*>, mode: MaskColorMode): BitmapFilterResult =
        BitmapFilterResult(image.data as Bitmap, mode)

    /**
     * A loaded image read as a mask whose colour mode is detected from its pixels: a black pixel
     * before any transparent one means black-and-white, else white-on-transparent.
     */
    @JvmStatic
    fun createMask(image: DataHolder<*>): BitmapFilterResult =
        BitmapFilterResult(image.data as Bitmap, MaskColorMode.UNKNOWN)
}
