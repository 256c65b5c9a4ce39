package com.garviria.renrenex.photoeffect.effect

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.garviria.renrenex.model.collage.scrap.ImageEffectParams
import com.garviria.renrenex.model.collage.scrap.ScrapFilter
import crop.Effect
import crop.FilterDisplay

data class FilterEffect(
        override val id: String,
        override val sliderRange: IntRange = 0..100,
        override val defaultValue: Int = 0,
        override val fullyAppliedValue: Int = 100,
        @StringRes
        override val nameResId: Int,
        @StringRes
        override val categoryResId: Int? = null,
        @DrawableRes
        val effectResourceId: Int,
        val type: FilterType = FilterType.LUT,
        val isVip: Boolean = false,
        val remoteData: RemoteEffectData? = null
) : Effect {

  /**
   * Remote display names take precedence over the resource ids. A null categoryResId gives a null
   * category.
   */
  fun createLabel(context: Context): FilterDisplay {
    return if (remoteData != null) {
      FilterDisplay(
              name = remoteData.displayName,
              categoryName = remoteData.categoryName
      )
    } else FilterDisplay(
            name = context.getString(nameResId),
            categoryName = categoryResId?.let { context.getString(it) }
    )
  }

  /**
   * Only remote effects produce a ScrapFilter, keyed by the type's key and the remote image URL.
   * Built-in effects return null.
   */
  fun createScrapFilter(intensity: Int): ScrapFilter? {
    val data = remoteData ?: return null
    return ScrapFilter(
        type.key,
        ImageEffectParams(
            data.imageUrl,
            intensity
        )
    )
  }
}
