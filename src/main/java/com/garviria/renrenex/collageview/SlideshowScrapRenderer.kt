/*
 * Draws a slideshow scrap by rendering each configuration from the widget's event stream into a
 * bitmap and stretching that bitmap over the view bounds. Rendering runs inside the stream, before
 * the hop to the render scheduler. The result is stored in a field that drawing reads later.
 */
package com.garviria.renrenex.collageview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas

import androidx.core.graphics.withSave

import com.garviria.common.CBSize
import com.garviria.renrenex.editor.widget.SlideshowScrapWidget
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.renrenex.pickers.slideshow.view.SlideshowFrameRenderer
import com.garviria.util.debug.recordException
import com.garviria.util.rxutil.subscribeIoObservable

import io.reactivex.Scheduler
import io.reactivex.rxkotlin.addTo

/**
 * Renders a [SlideshowScrapWidget] by turning each configuration it emits into a
 * bitmap and drawing that bitmap stretched over the view bounds.
 */
class SlideshowScrapRenderer(
    private val context: Context,
    override val scrapWidget: SlideshowScrapWidget,
    private val resourcerManager: ResourcerManager,
    private val renderScheduler: Scheduler
) : BaseScrapView<SlideshowScrapWidget>() {

    /**
     * Latest rendered frame; null until the first render succeeds, and drawing skips until then.
     */
    private var renderedBitmap: Bitmap? = null

    override fun onAttached() {
        scrapWidget.scrapEvents
            .subscribeIoObservable()
            .map { configuration ->
                val originScrapSize = scrapWidget.size
                // The widget's positioning scale sets the bitmap resolution, so a zoomed scrap is
                // rendered with more pixels.
                val scale = scrapWidget.positioning.scale
                // Width and height are truncated to whole pixels before scaling, so 200.7 x 100.2
                // becomes 200 x 100.
                val croppedSize = CBSize(originScrapSize.width.toInt(), originScrapSize.height.toInt()).scale(scale)
                val renderer = SlideshowFrameRenderer(context, croppedSize, configuration, resourcerManager, true)
                renderer.renderBitmap()
            }
            .observeOn(renderScheduler)
            .subscribe({
                // Runs on renderScheduler, so the new frame is swapped in and a redraw is
                // requested there.
                renderedBitmap = it
                isLoaded = false
                this.invalidate()
            }, {
                // Errors end the subscription, so later configurations are not rendered after a
                // failure.
                isLoaded = false
                recordException(it)
            })
            .addTo(this.disposables)
    }

    override fun drawAbove(canvas: Canvas) {
        val bitmap = this.renderedBitmap ?: return
        // Zero bounds would give a zero scale, so drawing stops early.
        if (bounds.width == 0 || bounds.height == 0) return
        // Axes are scaled independently: bounds 300x150 and a 600x300 bitmap give 0.5 and 0.5, but
        // a different aspect ratio stretches the image.
        val scaleX = bounds.width.toFloat() / bitmap.width
        val scaleY = bounds.height.toFloat() / bitmap.height
        canvas.withSave {
            canvas.scale(scaleX, scaleY)
            canvas.drawBitmap(bitmap, 0f, 0f, null)
        }
    }
}
