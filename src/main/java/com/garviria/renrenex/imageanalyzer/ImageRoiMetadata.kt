package com.garviria.renrenex.imageanalyzer

import com.garviria.common.CBRectF
import com.garviria.common.CBSize
import com.garviria.common.CBSizeF
import com.garviria.renrenex.image.elrodor.UriScheme

/**
 * Metadata of image's region of interest.
 *
 * The rectangles in [rois] have pixel coordinates in the original image.
 * The size of those rectangles is relative to the [imageSize] where they are measured on.
 */
data class ImageRoiMetadata(
    val url: String,
    val lastModifiedTimestamp: Long,
    val imageSize: CBSize,
    // each rect mean one clear region area, which is in the coordinates used for imageSize
    val rois: List<ClearRegion>
) {
    /**
     * Computed once at construction; safe to cache because rois is a read-only val.
     */
    val isRoisEmpty = rois.isEmpty()

    /**
     * The metadata was measured on an image at an http(s) url rather than a local one.
     */
    fun isRemote(): Boolean = UriScheme.isRemote(url)

    /**
     * Each rect becomes fractions of imageSize, e.g. left 250 in a 1000-wide image gives 0.25.
     */
    val roiRects: List<CBRectF>
        get() =  rois.map {
            CBRectF(
                left = it.region.left.toFloat() / imageSize.width,
                top = it.region.top.toFloat() / imageSize.height,
                right = it.region.right.toFloat() / imageSize.width,
                bottom = it.region.bottom.toFloat() / imageSize.height,
            )
        }

    fun getScaledUnionRect(targetSize: CBSizeF): CBRectF? {
        // Guard needed: reduce throws on an empty list.
        if (isRoisEmpty) return null
        val roi = rois.map { it.region }.reduce { clearRect1, clearRect2 ->
            clearRect1.union(clearRect2)
        }

        // The width ratio is the single factor, e.g. width 1000 scaled to target width 500 gives
        // 0.5.
        val sx = targetSize.width / imageSize.width
        return CBRectF(
            roi.left.toFloat(),
            roi.top.toFloat(),
            roi.right.toFloat(),
            roi.bottom.toFloat()
        ).scale(sx)
    }
}
