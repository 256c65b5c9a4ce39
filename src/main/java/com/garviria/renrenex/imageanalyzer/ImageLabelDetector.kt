package com.garviria.renrenex.imageanalyzer

/**
 * Interface for detecting labels of image content.
 */
interface ImageLabelDetector {
    /**
     * Check if the image labeling feature is available.
     * @return true if available, false otherwise
     */
    fun isAvailable(): Boolean

    /**
     * Detect labels in an image from a URL.
     *
     * @param imageUrl The URL of the image to analyze
     * @return the analysis result for the image
     */
    suspend fun detectLabel(imageUrl: String): AnalysisResult
}
