/*
 * Final mask bitmap, with hasIsland set when a contour was found.
 */
package segmentation

import android.graphics.Bitmap

data class SegmentationResult(
    val bitmap: Bitmap,
    val hasIsland: Boolean
)
