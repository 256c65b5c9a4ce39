/*
 * Holds the region-of-interest state for an image, which is either still pending or ready with its
 * metadata.
 */
package com.garviria.renrenex.imageanalyzer

import com.garviria.common.CBRectF
import com.garviria.common.CBSizeF

sealed class RoiResult {
    class Pending(
        private val url: String
    ): RoiResult()

    class Ready(
        val metadata: ImageRoiMetadata
    ): RoiResult() {
        private val url: String = metadata.url
    }

    /**
     * Returns null while pending, or when the ready metadata has no regions.
     */
    fun getScaledRoi(targetSize: CBSizeF): CBRectF? {
        return if (this is Ready) {
            metadata.getScaledUnionRect(targetSize)
        } else {
            null
        }
    }
}
