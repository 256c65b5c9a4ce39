/*
 * Draws a watermark bitmap in the bottom-right corner of the collage, scaled to about a third of
 * the collage width. bind stores the hit area and bitmap and sets the hit area's scale to the
 * bitmap's aspect ratio. It then subscribes to collage size changes, which recompute the display
 * size, and to visibility, which triggers a redraw. bitmap must be set before the size
 * subscription fires or a draw happens.
 */
package com.garviria.renrenex.collageview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.garviria.common.CBPointF
import com.garviria.renrenex.collageview.native_.CollageScaleState
import com.garviria.renrenex.editor.widget.WatermarkHitArea
import com.garviria.util.android.ext.drawWithSavedCanvas
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

internal class WatermarkOverlayView(
    private val collageViewWidget: CollageScaleState,
    context: Context
) : View(context) {

    private var watermarkWidget: WatermarkHitArea? = null
    private lateinit var bitmap: Bitmap


    var visible = false

    private val sizeRatio = 0.33f

    private var sourceSize = CBPointF(0f, 0f)
    private var displaySize = CBPointF(0f, 0f)

    private val disposables = CompositeDisposable()

    private fun observeCollageSize() {
        collageViewWidget.sizeSubject.subscribe {
            sourceSize = CBPointF(it.width.toFloat(), it.height.toFloat())
            // For example, collage width 900 and bitmap 300x100 give a width of 297 and a height
            // of 99, keeping the bitmap's aspect ratio.
            val nSize = it.width * sizeRatio
            val nHeight = (nSize / bitmap.width) * bitmap.height
            this.displaySize = CBPointF(nSize, nHeight)
        }.addTo(disposables)
    }

    fun bind(watermarkWidget: WatermarkHitArea, bitmap: Bitmap) {
        this.watermarkWidget = watermarkWidget
        this.bitmap = bitmap
        z = 10000f // make it on top of all
        // Width over height, e.g. 300x100 gives 3.
        watermarkWidget.scale = bitmap.width.toFloat() / bitmap.height
        observeCollageSize()
        watermarkWidget.watermarkVisible.subscribeAndAddTo(disposables) {
            // invalidate location & show or hidden here
            visible = it
            // postInvalidate rather than invalidate, so the redraw request does not depend on the
            // emitting thread.
            postInvalidate()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        disposables.clear()
    }

    override fun onDraw(canvas: Canvas) {
        if (visible) {
            canvas.drawWithSavedCanvas {
                // Puts the watermark's bottom-right corner on the collage's, e.g. (900, 1200)
                // minus (297, 99) gives (603, 1101).
                val translate = sourceSize - displaySize
                this.translate(translate.x, translate.y)
                // For example, 297 / 300 gives 0.99, applied on both axes so the aspect ratio
                // holds.
                val scale = displaySize.x / bitmap.width
                this.scale(scale, scale)
                this.drawBitmap(bitmap, 0f, 0f, null)
            }
        }
    }
}
