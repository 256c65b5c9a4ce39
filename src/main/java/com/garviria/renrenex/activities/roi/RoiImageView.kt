/*
 * Draws red outline rectangles over the displayed image, one for each entry in faceRects, with
 * coordinates given as fractions of the image's width and height. Two aspect ratios, one kept up
 * to date from view size changes and one from setImageBitmap, decide how those fractions map to
 * view pixels. The mapping matches an image that is scaled to fit and centred in the view.
 */
package com.garviria.renrenex.activities.roi

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.garviria.common.CBRectF

class RoiImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    /**
     * Each rect is normalized, so 0 is the image's left or top edge and 1 is its right or bottom
     * edge.
     */
    var faceRects: MutableList<CBRectF> = ArrayList()

    private val strokePaint: Paint = Paint().apply {
        color = Color.RED
        style = Paint.Style.STROKE
        strokeWidth = 10f
    }

    /**
     * Both ratios default to 1 until onSizeChanged and setImageBitmap run, so any drawing before
     * then uses a square mapping.
     */
    private var viewAspectRatio = 1f
    private var imageAspectRatio = 1f

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        faceRects.forEach {
            // A relatively wider image fills the full width and leaves equal bars above and below.
            // For example, a 1000x1000 view with a 2:1 image gives scaledHeight 500 and top 250,
            // so a rect top of 0.2 is drawn at 350.
            if (imageAspectRatio > viewAspectRatio) {
                val scaledHeight = width / imageAspectRatio
                val top = (height - scaledHeight) / 2
                canvas.drawRect(
                    width * it.left,
                    top + it.top * scaledHeight,
                    width * it.right,
                    top + it.bottom * scaledHeight,
                    strokePaint
                )
            } else {
                // A relatively taller image fills the full height and leaves equal bars at the
                // sides.
                val scaledWidth = height * imageAspectRatio
                val left = (width - scaledWidth) / 2
                canvas.drawRect(
                    left + it.left * scaledWidth,
                    height * it.top,
                    left + it.right * scaledWidth,
                    height * it.bottom,
                    strokePaint
                )
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Width over height, which is compared with the image ratio in onDraw.
        viewAspectRatio = w.toFloat() / h.toFloat()
    }

    override fun setImageBitmap(bm: Bitmap?) {
        super.setImageBitmap(bm)
        // Only this setter updates imageAspectRatio; a null bitmap keeps the previous ratio.
        if (bm != null) {
            imageAspectRatio = bm.width.toFloat() / bm.height.toFloat()
        }
    }

}
