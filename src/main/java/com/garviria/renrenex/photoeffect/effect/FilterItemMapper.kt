/*
 * Turns an Effect, or its absence, into the FilterUiModel shown in the filter picker list. A null
 * effect yields the "none" entry, which is selected only when nothing is selected. Any other
 * effect goes to buildItem, which labels it, compares it with the selected effect and gives it a
 * VIP badge state.
 */
package com.garviria.renrenex.photoeffect.effect

import android.content.Context
import android.graphics.Bitmap
import app.alrovia.VipStatus
import com.garviria.renrenex.photoeffect.EffectResIds
import com.garviria.renrenex.photoeffect.domain.FilterUiModel
import crop.Effect
import crop.FilterDisplay

class FilterItemMapper {
  companion object {
    fun toFilterItem(
        context: Context,
        filterEffect: Effect?,
        bitmap: Bitmap,
        selectedFilterEffect: Effect?,
        isVipUser: Boolean
    ): FilterUiModel {
      return filterEffect?.let {
        buildItem(context, it, bitmap, selectedFilterEffect, isVipUser)
      } ?: FilterUiModel(
          filterId = "none",
          filterName = context.getString(EffectResIds.resolvePreviewOf),
          thumbnail = bitmap,
          selected = selectedFilterEffect == null,
          vipStatus = VipStatus.Hide
      )
    }

    private fun buildItem(
      context: Context,
      filterEffect: Effect,
      bitmap: Bitmap,
      selectedFilterEffect: Effect?,
      isVipUser: Boolean
    ): FilterUiModel {
      // Only FilterEffect has remote or category labels; other Effect types use priority as a
      // string resource id and get no category.
      val label = if (filterEffect is FilterEffect)
        filterEffect.createLabel(context)
      else
        FilterDisplay(
            filterName = context.getString(filterEffect.priority),
            categoryName = null
        )
      return FilterUiModel(
          filterId = filterEffect.id,
          filterName = label.filterName,
          thumbnail = bitmap,
          selected = selectedFilterEffect == filterEffect,
          categoryName = label.categoryName,
          vipStatus = if (filterEffect is FilterEffect && filterEffect.isVip) {
            // Only VIP-flagged FilterEffects show a badge; for them, the user's VIP status picks
            // the after- or before-purchase state.
            if (isVipUser)
              VipStatus.VipAfterPurchase
            else
              VipStatus.VipBeforePurchase
          } else VipStatus.Hide
      )
    }
  }
}
