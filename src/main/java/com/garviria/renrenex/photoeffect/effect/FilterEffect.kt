package com.garviria.renrenex.photoeffect.effect

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.garviria.renrenex.model.collage.scrap.ImageEffectParams
import com.garviria.renrenex.model.collage.scrap.ImageEffectType
import crop.Effect
import crop.FilterDisplay

data class FilterEffect(
        override val id: String,
        override val intensityRange: IntRange = 0..100,
        override val defaultIntensity: Int = 0,
        val fullyAppliedValue: Int = 100,
        @StringRes
        val effectNameResId: Int,
        @StringRes
        val categoryId: Int? = null,
        @DrawableRes
        val thumbnailResource: Int,
        val filterType: FilterType = FilterType.LUT,
        val isVip: Boolean = false,
        val remoteData: RemoteEffectData? = null
) : Effect {

  // crop.Effect members: a newly picked filter (and its thumbnail) is applied at minIntensity,
  // and priority is the title resource the editor shows.
  override val minIntensity: Int get() = fullyAppliedValue
  override val maxIntensity: Int? get() = intensityRange.last
  override val priority: Int get() = effectNameResId

  /**
   * Remote display names take precedence over the resource ids. A null categoryId gives a null
   * category.
   */
  fun createLabel(context: Context): FilterDisplay {
    return if (remoteData != null) {
      FilterDisplay(
              filterName = remoteData.displayName,
              categoryName = remoteData.categoryName
      )
    } else FilterDisplay(
            filterName = context.getString(effectNameResId),
            categoryName = categoryId?.let { context.getString(it) }
    )
  }

  /**
   * Only remote effects produce a ScrapFilter, keyed by the type's key and the remote image URL.
   * Built-in effects return null.
   */
  fun createScrapFilter(intensity: Int): ImageEffectType? {
    val data = remoteData ?: return null
    return ImageEffectType(
        filterType.key,
        ImageEffectParams(
            data.imageUrl,
            intensity
        )
    )
  }
}
