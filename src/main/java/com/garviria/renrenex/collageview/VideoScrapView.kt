/*
 * Shows a video scrap in the collage as a still image. On attach it sets the outline style from
 * the scrap's area, loads an image for the video at a size scaled by the native view scale, and
 * then watches for border style changes. Each loaded bitmap goes through applyFrame, which updates
 * content size, bounds and matrices before asking for a redraw. Subscriptions are added to the
 * inherited disposables.
 */
package com.garviria.renrenex.collageview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Path
import collage.ScrapHolder
import com.garviria.renrenex.collageview.utils.ImageRenderer
import com.garviria.renrenex.common.model.BitmapHolder
import com.garviria.renrenex.editor.protocol.RenderMode
import com.garviria.renrenex.editor.widget.VideoScrapWidget
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.renrenex.util.toCBSize
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.rxkotlin.addTo
import java.util.concurrent.TimeUnit

internal class VideoScrapView(
    context: Context,
    videoScrapWidget: VideoScrapWidget,
    private val nativeViewScaleObservable: Observable<Float>,
    collageView: CollageView?,
    renderScheduler: Scheduler,
    private val resourcerManager: ResourcerManager,
    resource: VideoScrapViewResource,
    private val renderMode: RenderMode,
) : AnimatedScrapView<VideoScrapWidget>(
    videoScrapWidget,
    collageView,
    renderScheduler,
    resourcerManager
) {

    // Loading
    private var loadDisposable: Disposable? = null

    /**
     * Set to true only for highlight state 4, which hides the outline in drawVideo.
     */
    private var highlighted = false

    private var renderer = ScrapOutlineRenderer(
        resource.borderResource,
        context.resources.displayMetrics.density,
        resourcerManager
    )

    /**
     * A unit square passed to every updateStyle call together with the scrap's area or style.
     */
    private val clipPath = Path().apply {
        addRect(0f, 0f, 1f, 1f, Path.Direction.CW)
    }

    private fun drawVideo(canvas: Canvas) {
        // The outline is drawn only when there is no index and no highlight. The canvas takes
        // transformMatrix so the renderer draws in scrap space, and restore undoes it for later
        // drawing.
        if (!hasIndex && !highlighted) {
            canvas.save()
            canvas.concat(transformMatrix)
            renderer.draw(canvas)
            canvas.restore()
        }
    }

    override fun onAttached() {
        super.onAttached()

        (scrapWidget.scrap as? ScrapHolder)?.also {
            renderer.updateStyle(clipPath, it.area)
        }
        // Falls back to the scrap id when there is no image model url.
        val urlOrAsset: String = scrapWidget.videoScrap.imageModel?.url
            ?: scrapWidget.videoScrap.id
        // startWith(1f) loads right away at scale 1. Later scale changes are deduplicated and
        // throttled, so a burst of pinch values gives at most one load per second, using the last
        // value.
        nativeViewScaleObservable
            .distinctUntilChanged()
            .throttleLast(1000L, TimeUnit.MILLISECONDS)
            .startWith(1f)
            .subscribe {
                loadImage(urlOrAsset, DisplaySize.LARGE.scale(it))
            }
            .addTo(disposables)
        observeBorderStyle()
    }

    private fun loadImage(sourceUrl: String, size: DisplaySize) {
        if (renderMode == RenderMode.Default) {
            loadGifImage()
        }
        // Disposing the previous load stops an older request from delivering a frame after a newer
        // size was asked for.
        loadDisposable?.dispose()

        loadDisposable = ImageRenderer.run {
            resourcerManager.withFallbackPcAssetEnabled(true).loadImage(sourceUrl, size, renderMode)
        }.observeOn(renderScheduler)
            .doOnSubscribe {
                setLoading(true)
            }
            .doFinally {
                setLoading(false)
            }
            .filter(ImageResultFilter)
            .map(IdentityMapper)
            .subscribe {
                // The filter lets only BitmapHolder results through, so the cast holds. The frame
                // replaces any running animation.
                stopAnimation()
                val bitmap = Bitmap.createBitmap((it as BitmapHolder).data)
                applyFrame(bitmap)
            }
            .addTo(disposables)
    }

    private fun observeBorderStyle() {
        // skip(1) drops the first emission, because onAttached has already set the style.
        scrapWidget.scrapSubject
            .asObservable()
            .skip(1)
            .distinctUntilChanged()
            .observeOn(renderScheduler)
            .subscribe {
                renderer.updateStyle(clipPath, it)
                updateMatrices()
                invalidate()
            }
            .addTo(disposables)
    }

    private fun applyFrame(bitmap: Bitmap) {
        this.bitmap = bitmap
        contentSize = bitmap.toCBSize()
        // The order matters: content size feeds the bounds, and updateMatrices then syncs the
        // renderer with clipBounds.
        updateBounds()
        updateMatrices()
        invalidate()
    }

    override fun setHighlightState(highlightState: Int) {
        highlighted = highlightState == 4
        super.setHighlightState(highlightState)
    }

    override fun updateMatrices() {
        super.updateMatrices()
        // Keeps the outline renderer's bounds in step with clipBounds after each matrix update.
        renderer.setBounds(clipBounds)
    }

    override fun drawAbove(canvas: Canvas) {
        drawVideo(canvas)
        super.drawAbove(canvas)
    }

    private object ImageResultFilter : Predicate<Any> {
        override fun test(t: Any): Boolean = t is BitmapHolder
    }

    /**
     * Passes each item through unchanged.
     */
    private object IdentityMapper : Function<Any, Any> {
        override fun apply(t: Any) = t
    }
}
