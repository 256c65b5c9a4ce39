/*
 * Adapts GlFilterBase to AdjustableFilter, mapping intensity to opacity and the applied bitmap to
 * the look bitmap, and needsBitmap holds only while glLookFilter is set and not recycled.
 */
package com.garviria.renrenex.photoeffect.effect

import android.graphics.Bitmap
import gpufilter.GlFilterBase

class PhotoEffectFilter(): GlFilterBase(), AdjustableFilter {
    override val filter: GlFilterBase get() = this

    override fun setIntensity(intensity: Float) {
        setOpacity(intensity)
    }

    override fun applyBitmap(bitmap: Bitmap) {
        setLookBitmap(bitmap)
    }

    override val needsBitmap: Boolean
        get() = glLookFilter != null && !glLookFilter!!.isRecycled
}
