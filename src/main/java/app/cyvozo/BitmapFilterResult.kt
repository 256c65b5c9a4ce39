package app.cyvozo

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import com.garviria.util.android.ext.applyColorMatrixValues
import java.nio.IntBuffer
import ui.color.ArgbColor
import ui.color.colorOf

/**
 * Wrapper class that allows you to retrieve the filter result as a mask.
 * It manages the Bitmap and keeps track of its format to avoid unnecessary conversions.
 */
class BitmapFilterResult(
    private var bitmap: Bitmap,
    private var type: MaskColorMode = MaskColorMode.WHITE_TRANSPARENT,
) {
    /**
     * Captured from the bitmap passed at construction.
     */
    val width = bitmap.width
    val height = bitmap.height

    enum class MaskColorMode {
        // Transparent region represents masked area.
        WHITE_TRANSPARENT,

        // White region represents masked area
        WHITE_BLACK,

        // Black region represents masked area
        BLACK_WHITE,

        // Mask mode is unknown
        UNKNOWN,
    }

    /**
     * Detect the mask color mode by scanning the pixels until the first
     * opaque black or fully transparent one:
     *
     * - transparent: white -> transparent
     * - black: black -> white
     */
    private fun detectType(): MaskColorMode {
        val pixels = bitmap.width * bitmap.height
        // One Int per pixel, which matches a 4-byte-per-pixel config such as ARGB_8888.
        val buffer = IntBuffer.allocate(pixels)
        bitmap.copyPixelsToBuffer(buffer)

        // copyPixelsToBuffer should bring buffer pointer to the end,
        // so we rewind it to the beginning.
        buffer.rewind()

        val blackColor = ArgbColor.parseHex("#FF000000")
        // Scans in row-major order and stops at the first match. A mask whose top-left pixel is
        // opaque black is read as BLACK_WHITE; one with no match defaults to WHITE_TRANSPARENT.
        for (i in 0 until pixels) {
            val pixel = buffer.get()
            when {
                pixel.colorOf() == blackColor -> return MaskColorMode.BLACK_WHITE
                pixel.colorOf().alpha == 0 -> return MaskColorMode.WHITE_TRANSPARENT
            }
        }

        return MaskColorMode.WHITE_TRANSPARENT
    }

    /**
     * Normalizes the mask so that it satisfies the transparent-modified pixel requirement.
     * (that is, transparent pixel means masked-out area)
     *
     * Throws [java.lang.IllegalStateException] if it cannot handle (shouldn't reach this line
     * because it is impossible that detectCurrentType() would return any other mode than
     * transparent and black)
     */
    private fun normalizeType() {
        // detectType only returns WHITE_TRANSPARENT or BLACK_WHITE, so the else branch is never
        // taken.
        when (detectType()) {
            MaskColorMode.WHITE_TRANSPARENT -> {
                // already is a transparent mode
                type = MaskColorMode.WHITE_TRANSPARENT
            }
            MaskColorMode.BLACK_WHITE -> {
                applyBlackWhiteMatrix()
            }
            else -> {
                error("it's impossible to be here, " +
                    "since we don't return other type in detectCurrentType")
            }
        }
    }

    /**
     * Opaque white (255,255,255,255) keeps alpha 255; opaque black (0,0,0,255) gets alpha 0.
     */
    private fun applyWhiteBlackMatrix() {
        // Keep RGB and take the alpha from the red channel
        bitmap = bitmap.applyColorMatrixValues(
            floatArrayOf(
                1f, 0f, 0f, 0f, 0f,
                0f, 1f, 0f, 0f, 0f,
                0f, 0f, 1f, 0f, 0f,
                1f, 0f, 0f, 0f, 0f,
            )
        )

        type = MaskColorMode.WHITE_TRANSPARENT
    }

    /**
     * Opaque black (0,0,0,255) becomes (255,255,255,255); opaque white gets alpha 255 − 255 = 0.
     */
    private fun applyBlackWhiteMatrix() {
        // Copy the alpha into RGB and make the alpha
        // the original alpha minus the red channel
        bitmap = bitmap.applyColorMatrixValues(
            floatArrayOf(
                0f, 0f, 0f, 1f, 0f,
                0f, 0f, 0f, 1f, 0f,
                0f, 0f, 0f, 1f, 0f,
                -1f, 0f, 0f, 1f, 0f,
            )
        )

        type = MaskColorMode.WHITE_TRANSPARENT
    }

    /**
     * @param image the image to mask
     * @param scaleX the scaling to apply on the maskBitmap
     * @param scaleY the scaling to apply on the maskBitmap
     * @return a Bitmap that contains the mask processed image
     */
    fun applyMask(
        image: Bitmap,
        scaleX: Float = 1f,
        scaleY: Float = 1f
    ): Bitmap {
        // DST_IN keeps the image only where the mask has alpha, weighted by that alpha.
        val dest = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(dest)
        canvas.drawBitmap(image, 0f, 0f, null)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)

        val maskBitmap = getBitmap()

        val saveCount = canvas.save()
        // Scales around the origin; restoreToCount undoes it even if drawing throws.
        canvas.scale(scaleX, scaleY, 0f, 0f)
        try {
            canvas.drawBitmap(maskBitmap, 0f, 0f, paint)
        } finally {
            canvas.restoreToCount(saveCount)
        }

        return dest
    }

    /**
     * RGB becomes 255 − alpha with full alpha: transparent areas turn white, opaque areas black.
     */
    fun getInvertedMaskImage(): Bitmap {
        // Invert the mask alpha into an opaque image
        val invertedBitmap = getBitmap().applyColorMatrixValues(
            floatArrayOf(
                0f, 0f, 0f, -1f, 255f,
                0f, 0f, 0f, -1f, 255f,
                0f, 0f, 0f, -1f, 255f,
                0f, 0f, 0f, 0f, 255f,
            )
        )

        return invertedBitmap
    }

    fun getInvertedImage(color: Int): Bitmap {
        return drawExcludingMask { canvas ->
            canvas.drawColor(color)
        }
    }

    /**
     * Draw something using canvas with the masking area left void
     *
     * @param drawBlock Block to draw the content
     * @return Bitmap that contains the drawn output
     */
    fun drawExcludingMask(
        drawBlock: (Canvas) -> Unit,
    ): Bitmap {
        // Get the normalized mask bitmap
        val filterBitmap = getBitmap()
        // Sized from the mask, not from whatever drawBlock draws.
        val bitmap = Bitmap.createBitmap(filterBitmap.width, filterBitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        // Block to define how the canvas draws
        drawBlock(canvas)

        val paint = Paint()
        // DST_OUT clears the drawn content wherever the mask is opaque.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        canvas.drawBitmap(filterBitmap, 0f, 0f, paint)
        paint.xfermode = null

        return bitmap
    }

    /**
     * Get a transparent-tagged foreground mask bitmap
     */
    fun getBitmap(): Bitmap {
        // Every conversion sets type to WHITE_TRANSPARENT, so later calls skip straight to
        // returning the bitmap.
        synchronized(this) {
            when (type) {
                MaskColorMode.UNKNOWN -> {
                    normalizeType()
                }
                MaskColorMode.BLACK_WHITE -> {
                    applyBlackWhiteMatrix()
                }
                MaskColorMode.WHITE_BLACK -> {
                    applyWhiteBlackMatrix()
                }
                MaskColorMode.WHITE_TRANSPARENT -> {
                    // do nothing
                }
            }
        }

        return bitmap
    }

    fun isOpaqueAt(x: Int, y: Int): Boolean {
        // Normalizes the mask first; x and y must lie inside the bitmap or getPixel throws.
        val targetColor = getBitmap().getPixel(x, y).colorOf()
        return targetColor.alpha != 0
    }

    /**
     * Scale the mask to the dimension of another image
     *
     * @param image the image to mask
     * @return a Bitmap that contains the mask processed image
     */
    fun scaleMaskTo(image: Bitmap): Bitmap {
        val maskBitmap = getBitmap()
        // A 400x300 image and a 200x150 mask give scaleX = scaleY = 2.0.
        val scaleX = image.width.toFloat() / maskBitmap.width
        val scaleY = image.height.toFloat() / maskBitmap.height

        return applyMask(image, scaleX, scaleY)
    }
}
