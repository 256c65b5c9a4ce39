/*
 * Implements BlurAlgorithm by dispatching on the requested blur type. Gaussian blur runs on the
 * GPU through GPUImage, chaining two blur filters and a brightness lift. Fast blur calls FastBlur
 * with a radius derived from the image's shorter side.
 */
package com.garviria.renrenex.imageanalyzer

import android.content.Context
import android.graphics.Bitmap
import blur.FastBlur
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter

class DefaultBlurAlgorithm(private val context: Context, private val blurImageDetector: BlurImageDetector) : BlurAlgorithm {

    private fun applyGaussianBlur(bitmap: Bitmap): Bitmap {
        val size: Float = minOf(bitmap.width, bitmap.height).toFloat()
        val gpuImage = GPUImage(context)
        gpuImage.setImage(bitmap)

        // Blur strengths scale with the shorter side of the image
        val smallBlurFilter = GPUImageGaussianBlurFilter(0.004f * size)
        // Example: a 1000x800 image gives size 800, so the radii are 0.004*800 = 3.2 and 0.016*800
        // = 12.8.
        val largeBlurFilter = GPUImageGaussianBlurFilter(size * 0.016f)

        val filterGroup = GPUImageFilterGroup(listOf(
                smallBlurFilter,
                largeBlurFilter,
                GPUImageBrightnessFilter(0.15f)
        ))

        gpuImage.setFilter(filterGroup)

        // The group applies its filters in list order: small blur, then large blur, then
        // brightness +0.15.
        return gpuImage.bitmapWithFilterApplied
    }

    override fun blur(input: Bitmap, options: BlurAlgorithm.BlurOptions): Bitmap {
        val bitmap = when (options.algorithm) {
            BlurAlgorithm.BlurType.GaussianBlur -> {
                applyGaussianBlur(input)
            }
            BlurAlgorithm.BlurType.FastBlur -> {
                // Integer division, so a 600x400 image gives radius 400/30 = 13, and sides under
                // 30 px give 0.
                val scale = minOf(input.width, input.height) / 30
                // The !! turns a null result from FastBlur into a NullPointerException.
                FastBlur.blur(input, scale, options.canReuseInBitmap)!!
            }
        }
        return bitmap
    }
}
