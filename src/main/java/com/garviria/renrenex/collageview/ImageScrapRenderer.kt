/*
 * Loads a scrap's image off the main thread and draws it stretched over the scrap's bounds. On
 * attach, the image URL is resolved and the bitmap is loaded through the resource manager on IO.
 * The result is unwrapped and handed back on the render scheduler, where it is stored and the view
 * is invalidated. drawAbove then scales that stored bitmap into the bounds.
 */
package com.garviria.renrenex.collageview

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.core.graphics.withSave
import com.garviria.renrenex.collageview.utils.ImageRenderer
import com.garviria.renrenex.editor.protocol.RenderMode
import com.garviria.renrenex.editor.widget.VideoScrapWidget
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.util.debug.recordException
import com.garviria.util.rxutil.Opt
import com.garviria.util.rxutil.subscribeIoSingle
import io.reactivex.Scheduler
import io.reactivex.rxkotlin.addTo

/**
 * Renders a [VideoScrapWidget] with a bitmap loaded through the [ResourcerManager],
 * scaled to fill the scrap's bounds.
 */
internal class ImageScrapRenderer(
    override val scrapWidget: VideoScrapWidget,
    private val resourcerManager: ResourcerManager,
    private val renderScheduler: Scheduler,
    private val renderMode: RenderMode
) : BaseScrapView<VideoScrapWidget>() {

    /**
     * Stays null until a load succeeds; drawAbove draws nothing while it is null.
     */
    private var bitmap: Bitmap? = null

    override fun onAttached() {
        // The image model URL takes precedence, and imageUrl is used only when it is null.
        val url = scrapWidget.videoScrap.getImageModelUrl() ?: scrapWidget.videoScrap.imageUrl
        // The subscription is added to disposables. Both callbacks run on renderScheduler, so
        // bitmap is only written there.
        ImageRenderer.run { resourcerManager.loadBitmap(url, DisplaySize.LARGE, renderMode) }
            .subscribeIoSingle()
            .map(BitmapExtractor)
            .observeOn(renderScheduler)
            .subscribe(
                {
                    bitmap = it
                    isLoaded = false
                    invalidate()
                },
                {
                    isLoaded = false
                    recordException(it)
                }).addTo(disposables)
    }

    override fun drawAbove(canvas: Canvas) {
        // The early returns skip drawing before any bitmap has arrived and when the bounds are
        // empty.
        val image = bitmap ?: return

        if (bounds.width == 0 || bounds.height == 0) return

        // Each axis is scaled on its own, so the aspect ratio is not kept: a 400x400 bitmap in
        // 200x100 bounds gets scaleX 0.5 and scaleY 0.25.
        val scaleX = bounds.width.toFloat() / image.width
        val scaleY = bounds.height.toFloat() / image.height

        // Wrapping scale(), drawBitmap() with save()->restore() to ensure the scale transform
        // won't be stored in [canvas]'s internal state
        canvas.withSave {
            scale(scaleX, scaleY)
            drawBitmap(image, 0f, 0f, null)
        }
    }

    /**
     * An empty Opt becomes an IllegalStateException, which reaches the error callback instead of
     * the success callback.
     */
    private object BitmapExtractor : (Opt<Bitmap>) -> Bitmap {
        override fun invoke(it: Opt<Bitmap>): Bitmap = it.valueOrNull ?: throw IllegalStateException("Image is null")
    }

}
