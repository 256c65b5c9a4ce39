/*
 * Pairs one AdjustableFilter with the FilterEffect it draws. create picks the GPU filter from the
 * effect's filterType, setIntensity turns slider values into fractions of the range's upper end,
 * and loadInputBitmap supplies the effect's image. That image is fetched through Glide when
 * remoteData is set and otherwise decoded from the thumbnail drawable resource.
 */
package com.garviria.renrenex.photoeffect.effect

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.bumptech.glide.Glide
import com.garviria.util.debug.checkTag
import com.garviria.util.debug.logWarning
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter as Filter

/**
 * A wrapper for [AdjustableFilter] that pairs it with the [FilterEffect] it renders.
 */
class FilterEffectProxy(
        private val gpuImageFilter: AdjustableFilter,
        private val filterEffect: FilterEffect
) : AdjustableFilter {

  companion object Factory {
    private val LOG_TAG = checkTag("FilterEffectProxy")

    fun create(filterEffect: FilterEffect): FilterEffectProxy {
      // The when covers every FilterType entry, so a new entry will not compile until it is mapped
      // here.
      return when (filterEffect.filterType) {
        FilterType.Grain -> FilterEffectProxy(GrainFilter(), filterEffect)
        FilterType.Screen -> FilterEffectProxy(ScreenBlendFilter(), filterEffect)
        FilterType.LinearDodge -> FilterEffectProxy(LinearDodgeBlendFilter(), filterEffect)
        FilterType.LUT -> FilterEffectProxy(PhotoEffectFilter(), filterEffect)
      }
    }
  }

  private fun loadRemoteBitmap(remoteData: RemoteEffectData, context: Context): Bitmap? {
    // A null imageUrl gives a null bitmap without starting a load.
    return remoteData.imageUrl?.let { imageUrl ->
      val futureTarget = Glide.with(context)
              .asBitmap()
              .load(imageUrl)
              .submit()

      try {
        // get() blocks the calling thread until Glide finishes or fails, and the mutable copy
        // keeps the pixels usable after the finally block clears the target.
        futureTarget.get().run { copy(config, true) }
      } catch (e: Exception) {
        logWarning(LOG_TAG, msg = "Cannot generate remote bitmap: $e")
        null
      } finally {
        Glide.with(context).clear(futureTarget)
      }
    }
  }

  private fun loadBitmap(context: Context) =
      if (filterEffect.remoteData != null) {
        loadRemoteBitmap(filterEffect.remoteData, context)
      } else BitmapFactory.decodeResource(context.resources, filterEffect.thumbnailResource)

  override val filter: Filter
    get() = gpuImageFilter.filter

  override val needsBitmap: Boolean
    get() = gpuImageFilter.needsBitmap

  private fun normalizeIntensity(intensity: Float): Float {
    // With the default range 0..100, a slider value of 50 becomes 0.5.
    return intensity / filterEffect.intensityRange.last
  }

  /**
   * Set the normalized intensity to the underlying [AdjustableFilter].
   */
  override fun setIntensity(intensity: Float) {
    val normalizedIntensity = normalizeIntensity(intensity)

    gpuImageFilter.setIntensity(normalizedIntensity)
  }

  /**
   * Passes the bitmap to the underlying [AdjustableFilter].
   */
  override fun applyBitmap(bitmap: Bitmap) {
    gpuImageFilter.applyBitmap(bitmap)
  }

  /**
   * Loads the effect bitmap (remote or from resources) and applies it, unless [needsBitmap] is set.
   */
  fun loadInputBitmap(context: Context) {
    if (needsBitmap) return

    val bitmap = loadBitmap(context)
    // A null bitmap leaves the filter without an image. This happens when there is no URL, when
    // the remote load fails, or when the resource cannot be decoded.
    bitmap?.let { applyBitmap(it) }
  }
}
