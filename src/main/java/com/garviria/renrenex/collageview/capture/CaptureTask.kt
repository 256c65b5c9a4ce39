/*
 * Runs queued collage capture requests: each request's collage is rendered to a bitmap through a
 * CaptureCollageService, then written as a JPEG file into a named folder under the public cache
 * directory. The queue base class calls execute, and its completeSignal cuts an unfinished capture
 * short.
 */
package com.garviria.renrenex.collageview.capture

import android.content.Context
import android.graphics.Bitmap
import com.garviria.renrenex.editor.protocol.CaptureTaskScheduler
import com.garviria.renrenex.editor.protocol.CaptureCollageRequest
import com.garviria.renrenex.editor.protocol.RenderMode
import com.garviria.renrenex.editor.widget.ScrapWidgetFactoryImpl
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.util.debug.checkTag
import com.garviria.util.debug.logDebug
import com.garviria.util.file.FileManager
import com.garviria.util.file.FileStore
import com.garviria.util.file.StorageScope
import io.reactivex.Observable
import io.reactivex.Single
import java.io.File

class CaptureTask(
    context: Context,
    private val fileUtil: FileStore,
    private val backupPath: String,
    scrapWidgetFactory: ScrapWidgetFactoryImpl,
    renderMode: RenderMode,
) : PrioritizedRequestQueue<CaptureCollageRequest, File>(), CaptureTaskScheduler {
    /**
     * One resource manager, with the backup path and fallback assets enabled, is built here and
     * handed to captureService, so every capture from this task shares it.
     */
    private val elroDor = ElroDor.newResourcerManager()
        .withBackupPath(backupPath)
        .withFallbackPcAssetEnabled(true)

    private val captureService: CaptureCollageService = CaptureCollageService(
        context,
        elroDor,
        scrapWidgetFactory,
        renderMode,
    )

    override fun execute(task: PriorityTask<CaptureCollageRequest>): Observable<File> {
        // With Timeout.Unlimited, generateThumbnail draws only after every scrap reports ready,
        // however long that takes. forceRenderOnTimeout keeps its false default.
        val singleCapture: Single<Bitmap> =
            captureService
                .generateThumbnail(
                    collage = task.payload.collage,
                    width = task.payload.width,
                    height = task.payload.height,
                    timeout = CaptureCollageService.Timeout.Unlimited,
                )
                // stop once the queue's complete signal fires
                .takeUntil(completeSignal)

        // Converting to an Observable fits the queue's result type. The map turns the one bitmap
        // into one saved file.
        return singleCapture
            .doOnSubscribe {
                logDebug(tag, "Capturing... ${task.priority}")
            }
            .doFinally {
                logDebug(tag, "Capture Done! ${task.priority}")
            }
            .toObservable()
            .map { saveBitmapFile(it, task.payload.folderName) }
    }

    private fun saveBitmapFile(bitmap: Bitmap, folderName: String): File {
        val fileName = FileManager.randomFileName("jpg")
        // mkdir creates only the last folder level, and its result is ignored, so an existing
        // folder is reused as is.
        val imageFolder =
            File(fileUtil.getScopeDirectory(StorageScope.PublicCache), folderName)
                .also { it.mkdir() }
        return fileUtil.saveBitmap(bitmap, File(imageFolder, fileName))
    }

    companion object {
        /**
         * Exposes the tag that checkTag produced, for the logs in execute.
         */
        val tag: String get() = TAG
        private val TAG = checkTag("CaptureTasks")
    }
}
