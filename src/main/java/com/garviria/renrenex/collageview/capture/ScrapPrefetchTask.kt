/*
 * Works through queued collage requests like the capture queue, but only preloads each collage's
 * scraps through CaptureCollageService.preloadCollage and draws no bitmap. Each request emits one
 * Unit once loading finishes. The queue's completeSignal can end a wait early.
 */
package com.garviria.renrenex.collageview.capture

import android.content.Context
import com.garviria.renrenex.editor.protocol.CaptureCollageRequest
import com.garviria.renrenex.editor.protocol.RenderMode
import com.garviria.renrenex.editor.protocol.ScrapCaptureProtocol
import com.garviria.renrenex.editor.widget.ScrapWidgetFactoryImpl
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.util.debug.checkTag
import com.garviria.util.debug.logDebug
import io.reactivex.Completable
import io.reactivex.Observable

class ScrapPrefetchTask(
    context: Context,
    private val backupPath: String,
    scrapWidgetFactory: ScrapWidgetFactoryImpl,
    renderMode: RenderMode,
) : PrioritizedRequestQueue<CaptureCollageRequest, Unit>(), ScrapCaptureProtocol {
    /**
     * This task keeps its own resource manager, separate from any other task's, configured with
     * the backup path and fallback assets.
     */
    private val elroDor = ElroDor.newResourcerManager()
        .withBackupPath(backupPath)
        .withFallbackPcAssetEnabled(true)

    private val captureService = CaptureCollageService(
        context,
        elroDor,
        scrapWidgetFactory,
        renderMode,
    )

    /**
     * The request's height is not passed on, because preloading uses only the width to compute the
     * render scale. The Unlimited timeout means completion waits until every scrap is ready.
     */
    override fun execute(task: PriorityTask<CaptureCollageRequest>): Observable<Unit> {
        val t = task.payload
        val singlePrefetch: Completable = captureService
            .preloadCollage(
                collage = t.collage,
                width = t.width,
                timeout = CaptureCollageService.Timeout.Unlimited,
            )
            // stop once the queue's complete signal fires
            .takeUntil(completeSignal)

        // andThen emits Unit only after the prefetch completes. If preloading fails, the error
        // passes through and no Unit is emitted.
        return singlePrefetch
            .doOnSubscribe {
                logDebug(tag, "Prefetching... ${task.priority}")
            }
            .doFinally {
                logDebug(tag, "Prefetch done! ${task.priority}")
            }
            .andThen(Observable.just(Unit))
    }

    companion object {
        /**
         * Exposes the tag that checkTag produced, for the prefetch logs.
         */
        val tag: String get() = TAG
        private val TAG = checkTag("ScrapPrefetchTasks")
    }
}
