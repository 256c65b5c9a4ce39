/*
 * Runs ROI detection for one image on the IO dispatcher and turns the detected faces into grid
 * rectangles normalized to the image size. Four tuning StateFlows feed a combine, which recomputes
 * whenever any of them changes. Each computation first polls until detection is marked finished.
 * Detection writes analyzedImage, then emits faces, then sets detectionFinished, so the combine
 * reads complete data. Button clicks are forwarded to the UI through nextClickEvents.
 */
package com.garviria.renrenex.activities.roi

import androidx.lifecycle.ViewModel
import com.garviria.common.CBRectF
import com.garviria.renrenex.editor.layoutpicker.fastmode.gridalgo.FaceGridRects
import com.garviria.renrenex.imageanalyzer.FaceRegion
import com.garviria.renrenex.imageanalyzer.ImageAnalyzer
import com.garviria.renrenex.imageanalyzer.ImageRoiMetadata
import com.garviria.renrenex.imageanalyzer.RoiResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import util.launchInViewModel

class RoiTweakViewModel(
    private val imageUrl: String,
    private val imageAnalyzer: ImageAnalyzer
): ViewModel() {

    /**
     * Non-null only after a RoiResult.Ready; it stays null when detection returns any other
     * result.
     */
    private var analyzedImage: ImageRoiMetadata? = null

    val scaleFactor = MutableStateFlow(1f)

    val minFaceSize = MutableStateFlow(0.003f)

    val cellCount = MutableStateFlow(7f)

    val offsetRatio = MutableStateFlow(0f)

    /**
     * No replay or buffer, so a click emitted while nothing is collecting is dropped.
     */
    val nextClickEvents = MutableSharedFlow<Unit>()

    private val faces = MutableStateFlow<List<FaceRegion>>(emptyList())

    private val detectionFinished = MutableStateFlow(false)
    /**
     * The StateFlows all hold initial values, so the first collection runs the block at once and
     * then waits in the polling loop until detection finishes.
     */
    val normalizedFaceRects: Flow<List<CBRectF>> = combine(
        scaleFactor, minFaceSize, cellCount, offsetRatio
    ) { scaleFactor, minFaceSize, cellCount, offsetRatio ->
        while (!detectionFinished.value) {
            // Wait until face detection has delivered results
            delay(100)
        }
        // A failed detection leaves the metadata null, so the flow emits an empty list.
        val imageInfo = analyzedImage ?: return@combine listOf()
        val rects = FaceGridRects.computeRects(
            imageInfo.imageSize, faces.value, cellCount, minFaceSize, scaleFactor, offsetRatio
        )
        // computeRects returns pixel coordinates. Dividing by the image size gives fractions, so a
        // left of 1000 in a 4000-pixel-wide image becomes 0.25.
        rects.map {
            CBRectF(
                it.left / imageInfo.imageSize.width.toFloat(),
                it.top / imageInfo.imageSize.height.toFloat(),
                it.right / imageInfo.imageSize.width.toFloat(),
                it.bottom / imageInfo.imageSize.height.toFloat(),
            )
        }
    }

    init {
        launchInViewModel<RoiTweakViewModel>(Dispatchers.IO) {
            when (val result = imageAnalyzer.detectRoi(imageUrl)) {
                is RoiResult.Ready -> {
                    // analyzedImage is set before faces emits, so the combine sees the metadata as
                    // soon as detection has finished.
                    analyzedImage = result.metadata
                    faces.emit(result.metadata.rois.filterIsInstance<FaceRegion>())
                }
                else -> {
                    faces.emit(listOf())
                }
            }
            // This is set in both branches, so the polling loop in normalizedFaceRects also ends
            // when detection fails.
            detectionFinished.value = true
        }
    }

    fun onNextClicked() {
        launchInViewModel<RoiTweakViewModel> {
            nextClickEvents.emit(Unit)
        }
    }

    /**
     * The Int progress is stored as a Float to match the type of the cellCount flow.
     */
    fun setCellCount(progress: Int) {
        cellCount.value = progress.toFloat()
    }

    fun setMinFaceSize(value: Float) {
        minFaceSize.value = value
    }

    fun setOffsetRatio(progress: Float) {
        offsetRatio.value = progress
    }

    fun setScaleFactor(value: Float) {
        scaleFactor.value = value
    }
}
