package effects

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter as Filter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup as FilterGroup
import com.garviria.util.android.ext.trimTransparentBorder
import com.garviria.util.debug.checkTag
import com.garviria.util.debug.logWarning
import filter.AdaptiveThresholdFilter
import filter.KochErosionFilter
import filter.MaxAvgFilter
import filter.JalvoRioFilter
import filter.SimplexNoiseFilter
import jp.co.cyberagent.android.gpuimage.GPUImage
import kotlin.math.max
import kotlin.math.min

/**
 * Runs a fixed chain of GPU filters, and every step reuses the one GPUImage below.
 */
class JalvoRioEffectGenerator(
    context: Context,
) {
    private val tag = checkTag("JalvoRioEffectGenerator")

    private val gpuImage = GPUImage(context)

    /**
     * Apply a filter to bitmap.
     */
    private fun applyFilter(
        image: GPUImage,
        bitmap: Bitmap,
        filter: Filter,
    ): Bitmap =
        image.run {
            // The image must be set before the filter so the filter renders over this bitmap. Each
            // call replaces the image and filter left by the previous call.
            setImage(bitmap)
            setFilter(filter)
            bitmapWithFilterApplied
        }

    private fun applyJalvoRio(
        originalBitmap: Bitmap,
        maskBitmap: Bitmap,
        personMaskBitmap: Bitmap,
        paperMaskBitmap: Bitmap
    ): Bitmap {
        // All parameters are fixed, so only the mask bitmaps change from call to call.
        val filter =
            JalvoRioFilter(
                debugRun = true,
                customMask = false,
                paperBorderWidth = 10f / 50f,
                paperWeight = 1f,
                paperBorderColor = 1,
                edgeNoise = 0.60f * 1f,
                borderNoise = 1.10f * 1f,
                maskTint = Color.argb(255, 242, 242, 242),
                nextMask = 0,
                personAction = 1
            )
        // Order matters: the segmentation mask, then the irregular-edge mask, then the dilated
        // paper mask. The fourth slot is left null.
        filter.setMasks(maskBitmap, personMaskBitmap, paperMaskBitmap, null)
        return applyFilter(gpuImage, originalBitmap, filter)
    }

    private fun applyDilation(bitmap: Bitmap): Bitmap {
        // These filters run in list order: a Max pass, an Avg blur, noise, a wider Avg blur, then
        // a second noise pass.
        val filters =
            listOf(
                MaxAvgFilter(3, MaxAvgFilter.Mode.Max, 1),
                MaxAvgFilter(5, MaxAvgFilter.Mode.Avg, 8),
                SimplexNoiseFilter(0.40f, 1.35f, 1f, 0f, 0.50f, 0f, 1, 3),
                MaxAvgFilter(7, MaxAvgFilter.Mode.Avg, 8),
                SimplexNoiseFilter(0.40f, 1.28f, 108f, 36.17f, 0.60f, 0.30f, 2, 3),
            )
        val filter = FilterGroup(filters)
        return applyFilter(gpuImage, bitmap, filter)
    }

    private fun createPersonMask(bitmap: Bitmap): PersonMaskResult {
        // Personal mask
        var outputBitmap =
            applyFilter(
                gpuImage,
                bitmap,
                FilterGroup(
                    listOf(
                        MaxAvgFilter(3, MaxAvgFilter.Mode.Avg, 6),
                        MaxAvgFilter(3, MaxAvgFilter.Mode.Avg, 6),
                    )
                )
            )
        // Kept from before the noise pass. It feeds applyDilation, while the noisy result becomes
        // the irregular edge mask.
        val dilateMaskBitmap = outputBitmap
        outputBitmap =
            applyFilter(
                gpuImage,
                outputBitmap,
                SimplexNoiseFilter(
                    threshold = 0.40f,
                    noiseSize1 = 51f,
                    noiseSize2 = 1f,
                    noiseZ = 36.17f,
                    noiseRange = 0.7f,
                    ratio = 0f,
                    mode = 0,
                    texelStep = 3
                ),
            )
        return PersonMaskResult(dilateMaskBitmap, outputBitmap)
    }

    private data class PersonMaskResult(
        val dilatedBitmap: Bitmap,
        val irregularEdgeBitmap: Bitmap
    )

    /**
     * The steps run in this order: threshold, then erosion, then a Max pass.
     */
    private fun smoothMask(bitmap: Bitmap): Bitmap {
        val filter =
            FilterGroup(
                listOf(
                    AdaptiveThresholdFilter(0.4f, 10, 2),
                    KochErosionFilter(0.23f / 2f, 0.23f / 2f),
                    MaxAvgFilter(7, MaxAvgFilter.Mode.Max, 2),
                )
            )
        return applyFilter(gpuImage, bitmap, filter)
    }

    /**
     * Generates a paper-tear effect on an image based on the provided mask.
     *
     * @param imageBitmap The original image bitmap to apply the effect to
     * @param maskBitmap The segmentation mask indicating the area to apply the effect
     * @return A new bitmap with the paper-tear effect applied
     */
    fun generate(
        imageBitmap: Bitmap,
        maskBitmap: Bitmap,
    ): Bitmap {
        // Ensure mask is 1024 pixels on its longest axis
        val scaledMask =
            scaleDown(maskBitmap).run {
                // Smoothing runs after scaling, so the filter sizes act on the 1024-pixel mask and
                // not on the input resolution.
                smoothMask(this)
            }
        val personMaskResult = createPersonMask(scaledMask)
        // The paper mask grows from the pre-noise mask, not from the irregular edge bitmap.
        val maxAvgBitmap = applyDilation(personMaskResult.dilatedBitmap)
        return applyJalvoRio(
            imageBitmap, scaledMask, personMaskResult.irregularEdgeBitmap, maxAvgBitmap
        ).run {
            // clip out transparent area around the bitmap
            try {
                // A null result becomes an exception through !! and falls into the same fallback.
                trimTransparentBorder()!!
            } catch (ex: Exception) {
                logWarning(tag, msg = "Failed to clip transparent area: $ex")
                // Falls back to the untrimmed paper-tear result.
                this
            }
        }
    }

    companion object {
        /**
         * The mask as [generate] works on it: scaled to 1024 pixels on its longest side, so a
         * cache key built from it matches what the generator receives.
         */
        fun prepareMask(maskBitmap: Bitmap): Bitmap = scaleDown(maskBitmap)

        fun scaleDown(bitmap: Bitmap): Bitmap {
            // Returns the same instance when the longest side is already 1024. Smaller bitmaps are
            // scaled up, not kept.
            if (max(bitmap.width, bitmap.height) == 1024) {
                return bitmap
            }
            // Calculate the scale factor to fit the mask within 1024x1024 dimensions
            val scaleFactor =
                min(1024f / bitmap.width, 1024f / bitmap.height)

            // Calculate new dimensions maintaining aspect ratio
            val newWidth = (bitmap.width * scaleFactor).toInt()
            // toInt truncates. For example, 1000x333 with factor 1.024 gives 1024x340.
            val newHeight = (bitmap.height * scaleFactor).toInt()

            // Scale the mask to the new dimensions
            return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true)
        }
    }
}
