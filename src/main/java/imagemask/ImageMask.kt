package imagemask

import android.graphics.Bitmap
import app.cyvozo.BitmapFilterResult

/**
 * A mask image read in one of the colour conventions of [Kind], seen as white on transparent.
 */
class ImageMask(source: Bitmap, kind: Kind) {

    /** How the mask image marks what it keeps; UNKNOWN is detected from the pixels. */
    enum class Kind {
        WHITE_TRANSPARENT,
        WHITE_BLACK,
        BLACK_WHITE,
        UNKNOWN,
    }

    private val filter = BitmapFilterResult(source, BitmapFilterResult.MaskColorMode.valueOf(kind.name))

    val width: Int = source.width

    val height: Int = source.height

    /** The mask as white on transparent. */
    val bitmap: Bitmap get() = filter.getBitmap()

    /** [image] kept only where the mask is opaque, the mask stretched to the image's size. */
    fun applyTo(image: Bitmap): Bitmap = filter.scaleMaskTo(image)
}
