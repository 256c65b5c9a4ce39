/*
 * Holds one segmentation result: label, confidence, bounding box and mask bitmap.
 */
package app.segmentation

import android.graphics.Bitmap
import android.graphics.RectF

data class ImageSegment(
    val label: String,
    val confidence: Float,
    val boundingBox: RectF,
    val mask: Bitmap
)
