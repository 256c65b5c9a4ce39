/*
 * Renders an effect onto a source bitmap with GPUImage after rescaling the source to even
 * dimensions; the shared combo factory and GPUImage instance are reconfigured on each call under
 * one lock.
 */
package com.garviria.renrenex.photoeffect

import android.content.Context
import android.graphics.Bitmap
import com.garviria.renrenex.photoeffect.effect.ComboEffectFilterFactory
import crop.Effect
import crop.EffectRenderer
import jp.co.cyberagent.android.gpuimage.GPUImage

class BitmapFilterProcessor(
    private val sourceBitmap: Bitmap,
    private val context: Context,
): EffectRenderer {
    /**
     * Computed once on first access; for example, 1001x750 becomes 1000x750, losing at most one
     * pixel per side.
     */
    private val evenSizeBitmap by lazy {
        val sourceWidth = sourceBitmap.width
        val sourceHeight = sourceBitmap.height

        // Trim odd dimensions down to the nearest even number
        val evenWidth = if ( sourceWidth % 2 != 0) sourceWidth - 1 else sourceWidth
        val evenHeight = if ( sourceHeight % 2 != 0) sourceHeight - 1 else sourceHeight

        Bitmap.createScaledBitmap(sourceBitmap, evenWidth, evenHeight, true)
    }

    private val gpuImage: GPUImage by lazy {
        GPUImage(context.applicationContext).apply {
            setImage(evenSizeBitmap)
        }
    }

    private val effectRenderer: ComboEffectFilterFactory = ComboEffectFilterFactory(context.applicationContext)

    private val lock = Any()

    override fun renderEffect(filter: Effect?, intensity: Int): Bitmap {
        synchronized(lock) {
            if (filter != null) {
                // Resetting first keeps settings from the previous effect from carrying over into
                // this one.
                effectRenderer.resetAll()
                effectRenderer.applyEffect(filter, intensity)
                gpuImage.setFilter(effectRenderer.getFilter())
                return gpuImage.bitmapWithFilterApplied
            }

            // A null effect returns the even-sized bitmap unfiltered, not the original source.
            return evenSizeBitmap
        }
    }
}
