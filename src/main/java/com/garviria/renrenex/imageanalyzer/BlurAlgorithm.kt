/*
 * Contract for blurring a Bitmap, where BlurOptions picks the blur type and whether the input
 * bitmap may be reused.
 */
package com.garviria.renrenex.imageanalyzer

import android.graphics.Bitmap

interface BlurAlgorithm {
    enum class BlurType {
        FastBlur,
        GaussianBlur
    }

    fun blur(input: Bitmap, options: BlurOptions): Bitmap

    class BlurOptions(
        val algorithm: BlurType,
        val canReuseInBitmap: Boolean = true
    )
}
