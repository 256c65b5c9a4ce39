/*
 * Builds an ImageInfo for a region of an image, sized by the region's own width and height, with
 * the region's bounds kept as fractions of the full image; the url is passed as both of
 * ImageInfo's first two arguments.
 */
package com.garviria.renrenex.model

import com.garviria.common.CBRect
import com.garviria.common.CBRectF
import com.garviria.common.CBSize

/**
 * An image with a region of interest.
 *
 * - [normalizedRoiRect]
 * The region of interest, normalized by the size of the image.
 */
class RoiImage(
    url: String,
    width: Int,
    height: Int,
    val normalizedRoiRect: CBRectF
) : ImageInfo(url, url, width, height) {

    companion object Factory {

        private val EMPTY = RoiImage(
            url = "",
            width = 0,
            height = 0,
            normalizedRoiRect = CBRectF.EMPTY
        )

        /**
         * Each edge is divided by the matching image dimension: a 1000x500 image with left 100,
         * top 50, right 600, bottom 300 gives 0.1, 0.1, 0.6, 0.6; a zero image dimension yields
         * Infinity or NaN.
         */
        fun fromRoi(
            imageUrl: String,
            imageSize: CBSize,
            roiRect: CBRect
        ): RoiImage =
            RoiImage(
                url = imageUrl,
                width = roiRect.width,
                height = roiRect.height,
                normalizedRoiRect = CBRectF(
                    (roiRect.left.toFloat() / imageSize.width),
                    (roiRect.top.toFloat() / imageSize.height),
                    (roiRect.right.toFloat() / imageSize.width),
                    (roiRect.bottom.toFloat() / imageSize.height)
                )
            )
    }
}
