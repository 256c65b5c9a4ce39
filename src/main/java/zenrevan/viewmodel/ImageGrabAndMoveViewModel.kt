/*
 * Loads an image from a URI, publishes it through maskState, and asks HopterRepository to split it
 * into segments, which are cropped to their opaque area concurrently on the IO dispatcher. The
 * segments are exposed with a per-index selection flag that the UI toggles. onDone draws the
 * selected crops back at their offsets onto a canvas the size of the full image, and passes that
 * canvas with the shown bitmap to removeObject. The result replaces maskState, and the segments
 * and selection are cleared. processImage and onDone each raise loading around their work.
 */
package zenrevan.viewmodel

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.core.graphics.withTranslation
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.cyvozo.BitmapFilterResult
import bitmapfilter.ext.toFilterResult
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.util.toBitmap
import com.garviria.util.android.ext.getOpaqueBounds
import hopter.HopterRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ImageGrabAndMoveViewModel(
    private val hopterRepository: HopterRepository
) : ViewModel() {
    /**
     * offset is the top-left corner of the cropped mask inside the full mask, and originalWidth
     * and originalHeight are the full mask's size.
     */
    data class ImageSegment(
        val originalWidth: Int,
        val originalHeight: Int,
        val offset: Offset,
        val mask: BitmapFilterResult
    )

    data class SegmentWithSelectedState(
        val segment: ImageSegment,
        val isSelected: Boolean,
    )

    private val elroDor = ElroDor.forCoroutineScope(viewModelScope)

    /**
     * Set to true when processImage catches an exception.
     */
    val processing: MutableStateFlow<Boolean> = MutableStateFlow(false)
    /**
     * Holds the bitmap being edited: first the loaded original, then each removeObject result, so
     * repeated onDone calls build on the latest result.
     */
    val maskState = MutableStateFlow<ImageBitmap?>(null)

    private val segments = MutableStateFlow<List<ImageSegment>?>(null)
    private val selectedIndices = MutableStateFlow<Set<Int>>(emptySet())
    /**
     * Emits null while no segments exist, and matches selection by list index. For example, a
     * selection of {1} over three segments marks only the second one.
     */
    val segmentsWithSelectedState: Flow<List<SegmentWithSelectedState>?> = combine(segments, selectedIndices) { list, selected ->
        list?.mapIndexed { index, segment ->
            SegmentWithSelectedState(segment, selected.contains(index))
        }
    }

    val loading: MutableStateFlow<Boolean> = MutableStateFlow(false)

    private suspend fun generateUiSegments(segments: List<app.segmentation.ImageSegment>): List<ImageSegment> =
        withContext(Dispatchers.IO) {
            // All async jobs start before any is awaited, so the conversions run concurrently,
            // while awaiting in list order keeps the output in input order.
            segments.map { async { it.toImageSegment() } }.map { it.await() }
        }

    // Draws every segment mask at its offset onto a canvas the size of the original image.
    private fun List<ImageSegment>.composeBitmap(): Bitmap {
        // The canvas size comes from the first segment, so the list must not be empty; onDone
        // checks this before calling.
        val bitmap = Bitmap.createBitmap(
            first().originalWidth,
            first().originalHeight,
            Bitmap.Config.ARGB_8888,
        )
        val canvas = Canvas(bitmap)
        forEach { segment ->
            val segmentBitmap = segment.mask.getBitmap()
            // withTranslation restores the canvas after each draw, so one segment's offset does
            // not add to the next.
            canvas.withTranslation(x = segment.offset.x, y = segment.offset.y) {
                canvas.drawBitmap(segmentBitmap, 0f, 0f, null)
            }
        }
        return bitmap
    }

    private suspend fun loadOriginalImage(imageUri: String): Bitmap {
        val dataHolder = elroDor.load(imageUri).awaitImage()
        val bitmap = dataHolder.toBitmap()
            ?: error("unable to load image from $imageUri")
        maskState.value = bitmap.asImageBitmap()
        return bitmap
    }

    private fun app.segmentation.ImageSegment.toImageSegment(): ImageSegment {
        val segmentBitmap = mask.toFilterResult(
            maskColorMode = BitmapFilterResult.MaskColorMode.WHITE_BLACK,
        ).getBitmap()

        // If there are no opaque bounds, the whole bitmap is kept with offset (0,0).
        val opaqueBounds = segmentBitmap.getOpaqueBounds() ?: Rect(
            0,
            0,
            segmentBitmap.width,
            segmentBitmap.height
        )
        // For example, a 1000x800 mask whose opaque pixels span (200,150) to (400,350) gives a
        // 200x200 crop with offset (200,150).
        val cropped = Bitmap.createBitmap(
            segmentBitmap,
            opaqueBounds.left,
            opaqueBounds.top,
            opaqueBounds.width(),
            opaqueBounds.height()
        )
        return ImageSegment(
            originalWidth = segmentBitmap.width,
            originalHeight = segmentBitmap.height,
            offset = Offset(opaqueBounds.left.toFloat(), opaqueBounds.top.toFloat()),
            mask = cropped.toFilterResult()
        )
    }

    /**
     * Adds the index if it is absent and removes it if present; the index is not checked against
     * the segment list.
     */
    fun toggleSegmentSelection(segmentIndex: Int) {
        val currentSelection = selectedIndices.value
        if (currentSelection.contains(segmentIndex)) {
            selectedIndices.value = currentSelection - segmentIndex
        } else {
            selectedIndices.value = currentSelection + segmentIndex
        }
    }

    fun processImage(imageUri: String) {
        viewModelScope.launch {
            loading.emit(true)
            // Clears the selection and segments first, so indices chosen for the previous image
            // never apply to the new segments.
            selectedIndices.emit(emptySet())
            segments.emit(null)
            try {
                val originalImage = loadOriginalImage(imageUri)
                val result = hopterRepository.segment(originalImage)
                segments.emit(generateUiSegments(result))
            } catch (e: Exception) {
                processing.value = true
            } finally {
                loading.emit(false)
            }
        }
    }

    fun onDone() {
        // Returns at once when no image has been loaded yet.
        val originalMask = maskState.value ?: return
        viewModelScope.launch(Dispatchers.Default) {
            loading.emit(true)
            try {

            val selectedSegments = segments.value?.filterIndexed { index, _ ->
                selectedIndices.value.contains(index)
            }
            // If nothing is selected, the coroutine returns early, and the finally block still
            // resets loading.
            if (selectedSegments.isNullOrEmpty()) {
                return@launch
            }

            val segmentMask = selectedSegments.composeBitmap()
            val originalBitmap = originalMask.asAndroidBitmap()
            val newMask = hopterRepository.removeObject(originalBitmap, segmentMask)

            // The old segments describe the image before removal, so they are dropped together
            // with their selection.
            selectedIndices.emit(emptySet())
            segments.emit(null)
            maskState.emit(newMask.asImageBitmap())
            } finally {
                loading.emit(false)
            }
        }
    }
}
