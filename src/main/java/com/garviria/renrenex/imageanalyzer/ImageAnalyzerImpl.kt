/*
 * Runs face-region detection, auto-cut, palette extraction and label detection off the main
 * thread, keeping one Deferred per image URL for ROI and label work in concurrent maps. All tasks
 * share a scope on Dispatchers.Default with a SupervisorJob, so one failing task leaves its
 * siblings running. detectRoi reuses a live ROI task or starts one, and loadImage drops the stored
 * detection and cancels that task when the local store reports the image stale. release cancels
 * and forgets every stored task but keeps the scope usable.
 */
package com.garviria.renrenex.imageanalyzer

import android.graphics.Bitmap
import aa.LocalImageStore
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import palette.PaletteColors

class ImageAnalyzerImpl(
    private val faceRoiHelper: FaceRoiHelper,
    private val autoCutHelper: AutoCutHelper,
    private val localImageStore: LocalImageStore,
    private val imageLabelDetector: ImageLabelDetector
) : ImageAnalyzer {

    private val roiTasks = ConcurrentHashMap<String, Deferred<RoiResult>>()
    private val labelTasks = ConcurrentHashMap<String, Deferred<AnalysisResult>>()
    /**
     * release never cancels this scope, so new tasks can still start after it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Cancels all pending ROI and label tasks and forgets them.
     */
    override fun release() {
        roiTasks.forEach { it.value.cancel() }
        labelTasks.forEach { it.value.cancel() }
        roiTasks.clear()
        labelTasks.clear()
    }

    /**
     * Detects the labels of the image asynchronously. Returns the [AnalysisResult] once detection is done.
     */
    override suspend fun loadImageInfo(imageUrl: String): AnalysisResult {
        return scope.async {
            imageLabelDetector.detectLabel(imageUrl = imageUrl)
        }.also {
            // Any earlier task for the same URL is replaced here without being cancelled.
            labelTasks[imageUrl] = it
        }.await()
    }

    override fun isReleased(): Boolean {
        // Driven by the detector's availability, not by whether release was called.
        return !imageLabelDetector.isAvailable()
    }

    /**
     * Takes a [Bitmap], return a [ColorPalette] extracted from input [Bitmap].
     */
    override suspend fun uploadBitmap(bitmap: Bitmap): ColorPalette =
        withContext(Dispatchers.Default) {
            PaletteColors.extractColorScheme(bitmap)
        }

    /**
     * Runs auto-cut on the image, telling the helper whether the cached image was stale.
     */
    override suspend fun loadImage(
        imageUrl: String, request: CutoutRequest, fallbackRequest: CutoutRequest?,
        tag: String?
    ): ImageAutoCutResult =
        withContext(Dispatchers.Default) {

            // Checked before processing so the stale flag and the eviction match the same store
            // state.
            val isStale = evictCachedImage(imageUrl)
            autoCutHelper.process(imageUrl, request, fallbackRequest, tag, isStale)
        }

    override suspend fun detectRoi(imageUrl: String): RoiResult {
        val roiTask = roiTasks[imageUrl]
        // Job.isCancelled is also true for a task that failed, so failed detections are retried
        // here.
        return if (roiTask == null || roiTask.isCancelled) {
            analyzeRoiAsync(imageUrl).await()
        } else {
            // A completed task that is not cancelled succeeded, so getCompleted returns without
            // suspending.
            if (roiTask.isCompleted) roiTask.getCompleted() else roiTask.await()
        }
    }

    override fun removeDetectionResult(imageUrl: String) {
        // A missing entry counts as cancelled, so analysis starts; a running or finished task is
        // kept.
        val isTaskCancelled = roiTasks[imageUrl]?.isCancelled ?: true
        if (isTaskCancelled) {
            analyzeRoiAsync(imageUrl)
        }
    }

    override fun getCachedDetectionResult(imageUrl: String): RoiResult? {
        val roiTask = roiTasks[imageUrl] ?: return null

        // getCompleted would throw for a failed task, hence the exception check first.
        return if (roiTask.isCompleted && roiTask.getCompletionExceptionOrNull() == null) roiTask.getCompleted() else null
    }

    private fun analyzeRoiAsync(imageUrl: String): Deferred<RoiResult> {
        return scope.async {
            // Only the stale record is dropped here; evictCachedImage would cancel this very task.
            if (localImageStore.isStale(imageUrl)) faceRoiHelper.removeDetectionResult(imageUrl)
            faceRoiHelper.detectRoi(imageUrl)
        }.also {
            roiTasks[imageUrl] = it
        }
    }

    private fun evictCachedImage(imageUrl: String): Boolean {
        val stale = localImageStore.isStale(imageUrl)
        if (stale) {
            faceRoiHelper.removeDetectionResult(imageUrl)
            // ConcurrentHashMap.contains matches values, not keys
            if (roiTasks.containsKey(imageUrl)) {
                // Removing first means a later detectRoi finds no entry and starts a fresh task.
                roiTasks.remove(imageUrl)?.cancel()
            }
        }
        return stale
    }
}
