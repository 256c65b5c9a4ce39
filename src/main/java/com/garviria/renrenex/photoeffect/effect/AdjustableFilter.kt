package com.garviria.renrenex.photoeffect.effect

import android.graphics.Bitmap
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter as Filter

/**
 * This interface allows us to control how a filter is being applied.
 * [GrainFilter] has a simple fragment shader that adds noise to the colors. Therefore,
 * we only need intensity as a parameter to control it.
 *
 * On the other hand, a [PhotoEffectFilter] uses a LUT image, so besides setIntensity
 * there is also applyBitmap to hand that image to the filter.
 */
interface AdjustableFilter {
  /**
   * The GPU filter that actually renders the effect. Wrappers forward this property to the filter
   * they hold.
   */
  val filter: Filter
  fun setIntensity(intensity: Float)
  fun applyBitmap(bitmap: Bitmap)
  /**
   * For GrainFilter this is false, and its applyBitmap does nothing.
   */
  val needsBitmap: Boolean
}
