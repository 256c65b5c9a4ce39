/*
 * Answers image analysis requests for single photos and photo sets by delegating to ImageAnalyzer,
 * CollageImageAnalyzer and a lazily created BlurredPhotoLoader. Per-photo calls resolve an
 * ImageInfo to one URL through imageUrl, which throws when the photo has neither an original nor a
 * thumbnail URL. CollageAnalyzerConfig supplies the image folder, the file helper and the file
 * utility used for cutouts and saved bitmaps.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.analyzer

import android.graphics.Bitmap
import com.garviria.renrenex.common.model.ImageInfo
import com.garviria.renrenex.editor.layoutpicker.fastmode.singlephoto.BlurredPhotoLoader
import com.garviria.renrenex.imageanalyzer.AnalysisResult
import com.garviria.renrenex.imageanalyzer.ColorPalette
import com.garviria.renrenex.imageanalyzer.CutoutRequest
import com.garviria.renrenex.imageanalyzer.ImageAnalyzer
import com.garviria.renrenex.imageanalyzer.RoiResult
import com.garviria.renrenex.util.AppEnvironment
import com.garviria.util.rxutil.subscribeIoSingle
import io.reactivex.Single
import java.io.File
import kotlin.time.Duration
import kotlinx.coroutines.rx2.rxSingle

class AnalyzedMetadataProvider(
    private val collageImageAnalyzer: CollageImageAnalyzer,
    private val imageAnalyzer: ImageAnalyzer,
    private val imageProcessingContext: CollageAnalyzerConfig
) {
    /**
     * Built from the shared config on the first getBlurredPhoto call.
     */
    private val photoAnalyzer by lazy { BlurredPhotoLoader(imageProcessingContext) }

    /**
     * Prefers originalImageUrl, falls back to thumbnailUrl3, and throws IllegalStateException when
     * both are null.
     */
    private fun ImageInfo.imageUrl(): String {
        return originalImageUrl
            ?: thumbnailUrl3
            ?: error("No url")
    }

    fun getCachedDetectionResult(photo: ImageInfo): RoiResult? {
        return imageAnalyzer
            .getCachedDetectionResult(photo.imageUrl())
    }

    /**
     * Hands loadImage both a remote request limited by the caller's timeout and a local request
     * limited by longDelay. The Single errors when the result has no mask image, and it is
     * scheduled through subscribeIoSingle.
     */
    fun getPhotoCutout(url: String, remoteTimeout: Duration): Single<Bitmap> {
        val remoteRequest = CutoutRequest(CutoutRequest.ModelType.Remote, remoteTimeout)
        val localRequest = CutoutRequest(
            CutoutRequest.ModelType.Local,
            AppEnvironment.TimeoutDurations.longDelay
        )
        return rxSingle {
            val context = imageProcessingContext.imageFolderPath
            imageAnalyzer.loadImage(url, remoteRequest, localRequest, context)
        }
            .map { result -> result.maskImage ?: error("Invalid mask image") }
            .subscribeIoSingle()
    }

    fun getBlurredPhoto(photo: ImageInfo): Single<String> = photoAnalyzer.blurPhoto(photo)

    fun saveBitmapToFile(bitmap: Bitmap): File {
        val loader = imageProcessingContext.imageFileHelper
        // Creates a uniquely named png file in the image folder, writes the bitmap into it and
        // returns that same File.
        val file = loader.createUniqueFile(imageProcessingContext.imageFolderPath, "png")
        imageProcessingContext.fileUtil.saveBitmap(bitmap, file)
        return file
    }

    suspend fun getAnalysisResult(photo: ImageInfo): AnalysisResult =
        imageAnalyzer.loadImageInfo(photo.imageUrl())

    suspend fun detectRoi(photo: ImageInfo): RoiResult = imageAnalyzer
        .detectRoi(photo.imageUrl())

    fun analyzePhotos(photos: List<ImageInfo>): Single<ColorPalette> {
        return collageImageAnalyzer.extractPalette(photos)
    }

    /**
     * The key comes from pickMessage of the collage analyzer, applied to the given photos.
     */
    fun getCollageKey(photos: List<ImageInfo>): String {
        return collageImageAnalyzer.pickMessage(photos)
    }
}
