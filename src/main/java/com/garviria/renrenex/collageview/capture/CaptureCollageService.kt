package com.garviria.renrenex.collageview.capture

import android.content.Context
import android.graphics.Bitmap
import com.garviria.renrenex.collageview.WidgetViewFactory
import com.garviria.renrenex.editor.protocol.RenderMode
import com.garviria.renrenex.editor.widget.ScrapWidgetFactoryImpl
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.renrenex.model.collage.Collage
import com.garviria.util.ServiceLocator
import com.garviria.util.debug.logDebugWithTag
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmInline

/**
 * Renders a [Collage] into a bitmap or preloads its scraps.
 *
 * Lifecycle:
 *  1. [generateThumbnail] or [preloadCollage] is called.
 *  2. A [CollageRenderer] scaled by the target width over the collage width is created.
 *  3. The renderer loads the collage when the polling starts.
 *  4. Polls every [POLLING_INTERVAL_MS] until all scraps are ready or the timeout elapses.
 *  5. For [generateThumbnail], if `forceRenderOnTimeout` is set and some scraps are not ready,
 *     the renderer's animations are paused before drawing.
 *  6. The renderer is released when the stream finishes.
 */
class CaptureCollageService(
    private val context: Context,
    private val resourcerManager: ResourcerManager,
    private val scrapWidgetFactory: ScrapWidgetFactoryImpl,
    private val renderMode: RenderMode,
) {
    /**
     * One view factory is shared by every renderer this service creates; the trampoline scheduler
     * runs its scheduled work on the calling thread.
     */
    private val collageRenderer = WidgetViewFactory(
        context,
        null,
        resourcerManager,
        Schedulers.trampoline(),
        renderMode,
    )

    /**
     * Renders the given [collage] into a bitmap.
     *
     * @param collage               The collage to render.
     * @param width                 Target output width in pixels.
     * @param height                Target output height in pixels.
     * @param timeout               Maximum time to wait for scrap bitmaps.
     *                              Use a [Timeout.Millis] value for a bounded wait; use [Timeout.Unlimited]
     *                              to wait until all scraps are ready.
     * @param forceRenderOnTimeout  When `true` and not all scraps are ready, the renderer's
     *                              animations are paused before drawing.
     * @param skippedScrapIds       IDs of scraps that should not block capture.
     */
    fun generateThumbnail(
        collage: Collage,
        width: Int,
        height: Int,
        timeout: Timeout,
        forceRenderOnTimeout: Boolean = false,
        skippedScrapIds: List<String> = emptyList(),
    ): Single<Bitmap> {
        logDebugWithTag("start generate thumbnail bitmap, skippedScrapIds: $skippedScrapIds", TAG)

        // Output is scaled by target width only; a 1080 px wide collage captured at 540 px gives a
        // scale of 0.5.
        val scale = width.toFloat() / collage.width.toFloat()
        val renderer = createCaptureContext(scale)
        // Taken at call time, not at subscription, so any delay before subscribing counts against
        // the timeout.
        val startTimestamp = System.currentTimeMillis()

        // The renderer is created per call and released on success, error or disposal.
        return renderer
            .awaitScrapsLoaded(collage, timeout, startTimestamp, skippedScrapIds)
            .andThen(Single.fromCallable<Bitmap> {
                // scraps still loading: pause the animations before drawing
                if (!renderer.allScrapsSkippable(skippedScrapIds) && forceRenderOnTimeout) {
                    // Pausing happens only when rendering is forced and some non-skipped scraps
                    // are still missing.
                    renderer.pauseAnimations()
                }

                // Runs on the computation thread whose interval tick ended the polling.
                val bitmap = renderer.renderToBitmap(collage, width, height)
                val took = System.currentTimeMillis() - startTimestamp
                logDebugWithTag("finished drawing in ${took}ms", TAG)
                bitmap
            })
            .doFinally { renderer.release() }
    }

    /**
     * Waits until all scrap bitmaps for [collage] are loaded (or the timeout elapses), then
     * tears down the renderer. No bitmap is produced.
     *
     * @param timeout               Controls how long to wait for scrap bitmaps.
     *                              Pass [Timeout.Unlimited] to wait until all scraps are ready
     *                              regardless of elapsed time.
     *                              Pass [Timeout.Millis] to stop waiting after that many milliseconds.
     * @param skippedScrapIds       IDs of scraps that should not block loading.
     */
    fun preloadCollage(
        collage: Collage,
        width: Int,
        timeout: Timeout,
        skippedScrapIds: List<String> = emptyList(),
    ): Completable {
        val scale = width.toFloat() / collage.width.toFloat()
        val renderer = createCaptureContext(scale)
        val startTimestamp = System.currentTimeMillis()

        return renderer
            .awaitScrapsLoaded(collage, timeout, startTimestamp, skippedScrapIds)
            .doFinally { renderer.release() }
    }

    /**
     * Each call gets its own renderer at its own scale, so concurrent captures never share one.
     */
    private fun createCaptureContext(scale: Float): CollageRenderer = CollageRenderer(
        context = context,
        resourcerManager = resourcerManager,
        scrapWidgetFactory = scrapWidgetFactory,
        scrapViewFactory = collageRenderer,
        exportScale = scale,
        renderMode = renderMode,
    )

    /**
     * Loads [coll] into [this] renderer and completes once all scraps are ready or the timeout elapses.
     */
    private fun CollageRenderer.awaitScrapsLoaded(
        coll: Collage,
        timeout: Timeout,
        startTimestamp: Long,
        skippedScrapIds: List<String>,
    ): Completable = Observable.interval(POLLING_INTERVAL_MS, TimeUnit.MILLISECONDS)
        .doOnSubscribe { this.setCollage(coll) }
        .filter { waitForScraps(this, skippedScrapIds, startTimestamp, timeout) }
        .firstOrError()
        .ignoreElement()

    /**
     * Returning true ends the wait. The first check runs one POLLING_INTERVAL_MS after
     * subscription, so even a fully cached collage waits at least 300 ms. setCollage runs on
     * subscribe, so loading starts before that first check.
     */
    private fun waitForScraps(
        renderer: CollageRenderer,
        skippedScrapIds: List<String>,
        startTimestamp: Long,
        timeout: Timeout,
    ): Boolean {
        // Checked before the timeout, so scraps that are ready at the deadline tick count as
        // loaded, not timed out.
        val allSkippable = renderer.allScrapsSkippable(skippedScrapIds)
        val ret = when {
            allSkippable -> {
                // all loaded
                logDebugWithTag("loaded in ${System.currentTimeMillis() - startTimestamp}ms", TAG)
                true
            }

            (timeout is Timeout.Millis) && (System.currentTimeMillis() - startTimestamp >= timeout.value) -> {
                // timeout
                logDebugWithTag("scrap loading timeout", TAG)
                // Ends the wait with scraps still missing. With Millis(2000) and 300 ms ticks,
                // this fires at about the 2100 ms tick, the first at or past 2000.
                true
            }

            else -> {
                // wait for next polling signal
                logDebugWithTag("waiting for scraps to load", TAG)
                // Unlimited never takes the timeout branch, so it polls until every non-skipped
                // scrap is ready.
                false
            }
        }

        return ret
    }

    /**
     * Controls how long [CaptureCollageService] waits for scrap bitmaps before proceeding.
     *
     * Used by [generateThumbnail] and [preloadCollage].
     */
    sealed interface Timeout {
        /** Wait at most [value] milliseconds for scrap bitmaps. */
        @JvmInline
        value class Millis(val value: Long) : Timeout

        /** Wait indefinitely until all scrap bitmaps are ready. */
        object Unlimited : Timeout
    }

    companion object {
        /** How often (ms) [CaptureCollageService] checks whether all scrap bitmaps are loaded. */
        private const val POLLING_INTERVAL_MS = 300L

        private const val TAG = "CaptureCollageService"
    }
}
