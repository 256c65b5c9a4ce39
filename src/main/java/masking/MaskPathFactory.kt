package masking

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF

/**
 * Builds mask bitmaps of a photo's size: white inside the shape, black outside, so the mask
 * filters (which read the red channel) see the shape.
 */
object MaskPathFactory {

    /**
     * A normalized path (coordinates in 0..1) is scaled to the bitmap size first.
     */
    fun createFromPath(
        path: Path,
        bitmapWidth: Int,
        bitmapHeight: Int,
        isNormalizedPath: Boolean = false
    ): Bitmap {
        val shape = if (isNormalizedPath) {
            Path(path).apply {
                transform(Matrix().apply { setScale(bitmapWidth.toFloat(), bitmapHeight.toFloat()) })
            }
        } else {
            path
        }
        return drawMask(bitmapWidth, bitmapHeight) { canvas, paint -> canvas.drawPath(shape, paint) }
    }

    /**
     * The rect is normalized (0..1) and scaled to the bitmap size.
     */
    fun createFromRect(normalizedRect: RectF, bitmapWidth: Int, bitmapHeight: Int): Bitmap {
        val rect = RectF(
            normalizedRect.left * bitmapWidth,
            normalizedRect.top * bitmapHeight,
            normalizedRect.right * bitmapWidth,
            normalizedRect.bottom * bitmapHeight
        )
        return drawMask(bitmapWidth, bitmapHeight) { canvas, paint -> canvas.drawRect(rect, paint) }
    }

    private fun drawMask(width: Int, height: Int, draw: (Canvas, Paint) -> Unit): Bitmap {
        val mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(mask)
        canvas.drawColor(Color.BLACK)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.FILL
        }
        draw(canvas, paint)
        return mask
    }
}
