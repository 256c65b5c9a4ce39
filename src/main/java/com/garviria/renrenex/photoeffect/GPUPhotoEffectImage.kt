/*
 * Shows a photo being edited in two stacked views: a plain ImageView for the untouched original
 * and a GPUImageView for the current bitmap with a GPU filter chain. setImage must run first,
 * because originalBitmap and showingBitmapWithoutFilter are lateinit and most members read them.
 * Crop, mode and edited-bitmap changes all go through updateShowingImage, which prepares the
 * bitmaps and the filter in a coroutine and hands them to the views on the main thread. Effect
 * changes only rebuild the filter, through the factory.
 */
package com.garviria.renrenex.photoeffect

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import filters.Filter
import com.garviria.common.CBRectF
import com.garviria.common.CBSize
import com.garviria.renrenex.model.collage.scrap.ImageEffect
import com.garviria.renrenex.photoeffect.effect.ComboEffectFilterFactory
import com.garviria.util.android.ext.downscaleToLimit
import crop.CropOption
import crop.Effect
import crop.EditMode
import crop.ImageEditor
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.io.File
import java.io.FileOutputStream
import jp.co.cyberagent.android.gpuimage.GPUImageView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class GPUPhotoEffectImage(
    private val originalImageView: ImageView,
    private val appliedEffectImageView: GPUImageView,
    private val coroutineScope: CoroutineScope,
    private val outputImageFile: File
) : ImageEditor {

    private lateinit var originalBitmap: Bitmap
    private lateinit var showingBitmapWithoutFilter: Bitmap
    private var imageUrl: String? = null
    private var updateJob: Job? = null
    private var showingEffect = false

    private var cropArea: CBRectF? = null
    private var cropOption: CropOption? = null

    /**
     * Read only once, on first access, so it keeps whatever width and height the view had at that
     * moment.
     */
    private val viewSize: CBSize by lazy {
        CBSize(appliedEffectImageView.width, appliedEffectImageView.height)
    }

    /**
     * Throws until setImage has stored a url.
     */
    override fun getTitle(): String = imageUrl ?: throw IllegalStateException("Original image url is not set")

    /**
     * Starts at DEFAULT and replays the latest mode to each new subscriber of modeChanges.
     */
    private val modeSubject = BehaviorSubject.createDefault(EditMode.DEFAULT)
    private val filterFactory = ComboEffectFilterFactory(appliedEffectImageView.context)

    private var mode = EditMode.DEFAULT
    private var editedBitmap: Bitmap? = null

    fun getMode(): EditMode = mode

    private suspend fun getCroppedImage(): Bitmap {
        val source = editedBitmap ?: originalBitmap
        return cropImageOrNull(source) ?: source
    }
    /**
     * Uncropped counterpart of getCroppedImage, with the same preference for an applied edit over
     * the original.
     */
    private fun getSourceBitmap() = editedBitmap ?: originalBitmap

    private fun updateShowingImage() {
        // Cancelling the previous job keeps an older, slower update from overwriting the views
        // after a newer one.
        updateJob?.cancel()
        updateJob = coroutineScope.launch {
            val sourceBitmap = when(mode) {
                EditMode.DEFAULT -> getCroppedImage()
                // CROP mode shows the full uncropped image, so the crop can be chosen again over
                // the whole frame.
                EditMode.CROP -> getSourceBitmap()
                EditMode.EFFECT -> getCroppedImage()
                EditMode.STYLE_TRANSFER -> getCroppedImage()
            }

            val filter = if (mode == EditMode.STYLE_TRANSFER) {
                // Style transfer gets a bare Filter instead of the factory's effect chain.
                Filter()
            } else {
                filterFactory.createFilter()
            }

            val originalImageBitmap = when(mode) {
                EditMode.DEFAULT -> cropImageOrNull(originalBitmap) ?: originalBitmap
                EditMode.CROP -> originalBitmap
                EditMode.EFFECT -> cropImageOrNull(originalBitmap) ?: originalBitmap
                EditMode.STYLE_TRANSFER -> cropImageOrNull(originalBitmap) ?: originalBitmap
            }

            // View and bitmap fields are only touched on the main thread. The ratio is taken from
            // the same bitmap that is displayed.
            withContext(Dispatchers.Main) {
                showingBitmapWithoutFilter = sourceBitmap
                originalImageView.setImageBitmap(originalImageBitmap)
                appliedEffectImageView.setRatio(sourceBitmap.width.toFloat() / sourceBitmap.height.toFloat())
                appliedEffectImageView.setImage(sourceBitmap)
                appliedEffectImageView.filter = filter
            }
        }
    }

    private fun updateWithGpuImageFilter() {
        // Launches only when the factory reports its chain changed, so repeated calls with no
        // change do nothing.
        if (filterFactory.isFilterChainDirty()) {
            coroutineScope.launch {
                appliedEffectImageView.filter = filterFactory.createFilter()
            }
        }
    }

    /**
     * Crop edges are fractions of the bitmap size. For example, left 0.25 and right 0.75 on an
     * 800px-wide bitmap give a 400px-wide result copied from x 200..600. Returns null when no crop
     * is set. A fraction that rounds to 0px makes Bitmap.createBitmap throw.
     */
    private suspend fun cropImageOrNull(bitmap: Bitmap): Bitmap? = withContext(Dispatchers.Default) {
        val cropArea = cropArea ?: return@withContext null
        val newWidth = (cropArea.width * bitmap.width).toInt()
        val newHeight = (cropArea.height * bitmap.height).toInt()
        val dest = Bitmap.createBitmap(
            newWidth,
            newHeight,
            Bitmap.Config.ARGB_8888
        )
        Canvas(dest).drawBitmap(bitmap,
            Rect((cropArea.left * bitmap.width).toInt(),
                (cropArea.top * bitmap.height).toInt(),
                (cropArea.right * bitmap.width).toInt(),
                (cropArea.bottom * bitmap.height).toInt(),
            ),
            Rect(0, 0, newWidth, newHeight), null)
        dest
    }

    fun applyEffects(effects: List<ImageEffect>) {
        filterFactory.applyEffects(effects)
        updateWithGpuImageFilter()
    }

    fun setImage(imageUrl: String, bitmap: Bitmap) {
        this.imageUrl = imageUrl
        originalBitmap = bitmap
        showingBitmapWithoutFilter = bitmap
        // The original view gets a downscaled copy, while the GPU view keeps the full-size bitmap.
        originalImageView.setImageBitmap(bitmap.downscaleToLimit())
        appliedEffectImageView.setRatio(bitmap.width.toFloat() / bitmap.height.toFloat())
        appliedEffectImageView.setImage(bitmap)
    }

    fun setEffectVisible(value: Boolean) {
        if (value == showingEffect) return

        originalImageView.visibility = if(value) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }

        appliedEffectImageView.visibility = if(value) {
            View.INVISIBLE
        } else {
            View.VISIBLE
        }

        showingEffect = value
    }

    /**
     * Drops crop, edits and all factory effects, then redraws from the plain original.
     */
    override fun cancel() {
        updateJob?.cancel()
        cropArea = null
        cropOption = null
        editedBitmap = null
        filterFactory.resetAll()
        updateShowingImage()
    }

    override fun confirm() {
        // Clearing the edit makes the next redraw use originalBitmap again.
        editedBitmap = null
        updateShowingImage()
    }

    override fun applyBitmap(imageAfterApplied: Bitmap) {
        editedBitmap = imageAfterApplied
        updateShowingImage()
    }

    override fun reload() {
        filterFactory.clearOverlayEffect()
        updateWithGpuImageFilter()
    }

    override fun setMode(value: EditMode) {
        mode = value
        updateShowingImage()
        modeSubject.onNext(value)
    }

    override fun reset() {
        filterFactory.clearLutEffect()
        updateWithGpuImageFilter()
    }

    override fun getBitmap() = originalBitmap

    /**
     * Only stores the crop. The views change on the next updateShowingImage call, for example from
     * setMode or confirm.
     */
    override fun applyCrop(cropArea: CBRectF, cropOption: CropOption) {
        this.cropArea = cropArea
        this.cropOption = cropOption
    }

    /**
     * Uses the same fractions as cropImageOrNull. A 0.5 by 0.5 crop of a 1000x600 original gives
     * 500x300.
     */
    override val size: CBSize get() {
        val originalWidth = originalBitmap.width
        val originalHeight = originalBitmap.height
        return cropArea?.let { cropArea->
            CBSize((cropArea.width * originalWidth).toInt(), (cropArea.height * originalHeight).toInt())
        } ?: CBSize(originalWidth, originalHeight)
    }

    override val previewBitmap: Bitmap? get() = editedBitmap

    override fun getCropArea() = cropArea
    override fun getCropOption() = cropOption

    /**
     * Each read rewrites the file with the unfiltered displayed bitmap as PNG, where the quality
     * value 100 has no effect.
     */
    override val file: File get() {
        outputImageFile.parentFile?.mkdirs()
        FileOutputStream(outputImageFile).use { out ->
            showingBitmapWithoutFilter.compress(Bitmap.CompressFormat.PNG, 100, out)
        }
        return outputImageFile
    }

    override fun applyEffect(effect: Effect, intensity: Int) {
        filterFactory.applyEffect(effect, intensity)
        updateWithGpuImageFilter()
    }

    /**
     * hide() exposes the subject only as an Observable, so callers cannot push modes into it.
     */
    override val modeChanges: Observable<EditMode> get() = modeSubject.hide()
}
