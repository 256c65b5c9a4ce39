package masking

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode

/** A mask held as a bitmap; brush strokes are drawn straight into [bitmap]. */
class MaskBitmap(val bitmap: Bitmap) {

    /**
     * The mask painted in one colour: [color] where the mask is opaque, transparent where it is
     * cleared, keeping the mask's partial alpha at the edges.
     */
    fun createColoredBitmap(color: Int): Bitmap {
        val result = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawColor(color)
        val paint = Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN) }
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
        return result
    }
}
