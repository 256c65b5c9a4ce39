/*
 * Scores how sharp a region of an image is. setImage runs the image through a GPU Laplacian filter
 * and then a grayscale filter, and keeps the result. getRegionClearness crops that stored bitmap
 * and returns the standard deviation of its red channel, so stronger edges give larger values.
 * setImage must be called first, or getRegionClearness throws. Without OpenGL ES 2.0, or after GPU
 * setup fails, setImage returns null and getRegionClearness always throws.
 */
package com.garviria.renrenex.imageanalyzer

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import com.garviria.common.CBRect
import com.garviria.util.android.ext.cropToRect
import com.garviria.util.android.ext.toPixelArray
import com.garviria.util.debug.recordException
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLaplacianFilter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.sqrt

class BlurImageDetector(private val context: Context) {
    private val gpuImage = createGpuImage()
    private var bitmap: Bitmap? = null

    /**
     * Returns the standard deviation of the red channel of [data], which is
     * used as the clearness metric of an image.
     */
    private fun computeRedVariance(data: IntArray): Float {
        val maxIndex = data.size
        var redSum = 0.0
        var redSumOfSquares = 0.0
        for (pixel in data) {
            val red = Color.red(pixel)
            redSum += red
            redSumOfSquares += (red * red)
        }
        // The variance is the mean of the squares minus the square of the mean. For two pixels
        // with red 0 and 255, the mean is 127.5, the mean of squares is 32512.5, the variance is
        // 16256.25 and the result is 127.5. An empty array makes both quotients NaN, so the result
        // is NaN.
        val redMean = redSum / maxIndex
        // coerceAtLeast keeps floating-point rounding from putting a negative value under the
        // square root.
        return sqrt((redSumOfSquares / maxIndex - redMean * redMean).coerceAtLeast(0.0)).toFloat()
    }

    private fun createGpuImage(): GPUImage? {
        return if (supportsOpenGlEs2(context)) {
            try {
                GPUImage(context).apply {
                    // The Laplacian runs first and the grayscale second, so the output has equal
                    // red, green and blue channels, and reading only red captures the whole edge
                    // response.
                    val filters = GPUImageFilterGroup().apply {
                        addFilter(GPUImageLaplacianFilter())
                        addFilter(GPUImageGrayscaleFilter())
                    }
                    setFilter(filters)
                }
            } catch (e: Throwable) {
                recordException(e)
                null
            }
        } else
            null
    }

    private fun supportsOpenGlEs2(context: Context): Boolean {
        val activityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val configurationInfo = activityManager.deviceConfigurationInfo
        // reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 means version
        // 2.0.
        return configurationInfo.reqGlEsVersion >= 0x20000
    }

    /**
     * Calculate the clearness (red channel deviation) of the image within [cbRect].
     * Make sure you have called [setImage] before it.
     */
    suspend fun getRegionClearness(cbRect: CBRect): Float =
        withContext(Dispatchers.Default) {
            if (gpuImage == null) throw IllegalStateException("OpenGL 2.0 is not supported.")
            val bitmapToCheck = bitmap
                ?: throw IllegalStateException("Image is not set")

            val croppedBitmap = bitmapToCheck.cropToRect(cbRect)
            val data = croppedBitmap.toPixelArray()
            computeRedVariance(data)
        }

    /**
     * Set the image to be detected.
     */
    suspend fun setImage(image: Bitmap): Bitmap? =
        withContext(Dispatchers.Default) {
            gpuImage?.setImage(image)
            bitmap = gpuImage?.bitmapWithFilterApplied
            return@withContext bitmap
        }
}
