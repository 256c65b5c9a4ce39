/*
 * Pairs a detected label name with the detector's confidence score.
 */
package com.garviria.renrenex.imageanalyzer

data class ImageLabel(
    val label: String,
    val confidence: Float,
)
