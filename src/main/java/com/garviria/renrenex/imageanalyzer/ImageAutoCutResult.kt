/*
 * Holds the outcome of an automatic cutout: a mask bitmap, an optional mask URL, or a failure.
 */
package com.garviria.renrenex.imageanalyzer

import android.graphics.Bitmap

data class ImageAutoCutResult(
    val maskImage: Bitmap?,
    val maskImageUrl: String? = null,
    val error: Throwable? = null,
) {
    val hasError: Boolean
        get() = error != null

    companion object {
        fun fromBitmap(bitmap: Bitmap): ImageAutoCutResult {
            return ImageAutoCutResult(bitmap)
        }

        /**
         * Leaves maskImage null, so callers should check hasError before using the mask.
         */
        fun fromError(error: Throwable): ImageAutoCutResult {
            return ImageAutoCutResult(null, error = error)
        }
    }
}
