package com.garviria.renrenex.imageanalyzer

import android.graphics.Bitmap

/**
 * An interface which provides a set of APIs to analyze images.
 */
interface ImageAnalyzer {

    /**
     * Try to load image from url.
     *
     * @param url image url
     * @param mainRequest request of resources needs to be loaded
     * @param fallbackRequest request of fallback resources which should be loaded
     * in case [mainRequest] fails
     * @param relativeDiskCachePath if given, this analyzer will try to cache the loaded
     * image with the relative path.
     * @return result of the loaded image
     */
    suspend fun loadImage(
        url: String,
        mainRequest: CutoutRequest,
        fallbackRequest: CutoutRequest?,
        relativeDiskCachePath: String?,
    ): ImageAutoCutResult

    /**
     * Try to upload a [bitmap].
     *
     * @param bitmap an bitmap
     * @return result of uploading result
     */
    suspend fun uploadBitmap(bitmap: Bitmap): ColorPalette

    /**
     * @param imageUrl local image url
     */
    suspend fun loadImageInfo(imageUrl: String): AnalysisResult

    /**
     * Try to detect the ROI of the given [imageUrl].
     *
     * @param imageUrl local image url
     * @return detection result
     */
    suspend fun detectRoi(imageUrl: String): RoiResult

    /**
     * Remove the detection result of the given [imageUrl].
     *
     * @param imageUrl local image url
     */
    fun removeDetectionResult(imageUrl: String)

    /**
     * This is not a suspend function, unlike detectRoi. A null return means no result is given
     * back for this url.
     */
    fun getCachedDetectionResult(imageUrl: String): RoiResult?

    fun isReleased(): Boolean

    /**
     * This pairs with isReleased, which callers can check before using the other APIs.
     */
    fun release()
}

/**
 * The name under which the editor and the recipe code ask for the analyzer.
 */
typealias ImageResourceLoader = ImageAnalyzer
