package com.garviria.renrenex.photoeffect.effect

import android.graphics.Bitmap
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter as GlFilterBase

class PhotoEffectFilter(): GlFilterBase(), AdjustableFilter {
    override fun getFilter(): GlFilterBase = this

    override fun setIntensity(intensity: Float) {
        // Intensity is forwarded unchanged as opacity.
        setOpacity(intensity)
    }

    override fun applyBitmap(bitmap: Bitmap) {
        setLookBitmap(bitmap)
    }

    /**
     * True only while a look bitmap is set and not recycled.
     */
    override fun needsBitmap(): Boolean {
        return glLookFilter != null && !glLookFilter.isRecycled
    }
}
