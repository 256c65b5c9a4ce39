/*
 * Pairs a photo index with its size, and clamps extreme aspect ratios by shortening one side,
 * computed once on first read.
 */
package com.garviria.renrenex.grid.model

data class PhotoWithIndex(
    val index: Int,
    val size: SizeF,
) {
    val constrainedSize: SizeF by lazy {
        when {
            // Height is kept and width cut; for example, 1000 by 100 above the maximum becomes
            // 376.82 by 100.
            size.aspectRatio > MAX_ASPECT_RATIO -> {
                SizeF(size.height * MAX_ASPECT_RATIO, size.height)
            }
            size.aspectRatio < MIN_ASPECT_RATIO -> {
                SizeF(size.width, size.width / MIN_ASPECT_RATIO)
            }
            else -> size
        }
    }

    companion object {
        const val MAX_ASPECT_RATIO = 3.7682f
        const val MIN_ASPECT_RATIO = 0.2682f
    }
}
