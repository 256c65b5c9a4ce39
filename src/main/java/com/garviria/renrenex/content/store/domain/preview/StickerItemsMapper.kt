/*
 * Maps the built bundle list, the VIP flag and the purchased product ids to UI models through
 * StoreBundleMapper.
 */
package com.garviria.renrenex.content.store.domain.preview

import app.store.BundleUiModel
import app.store.StoreBundle

import com.garviria.renrenex.content.store.domain.StoreBundleMapper

internal object StickerItemsMapper : (Triple<List<StoreBundle>, Boolean, List<String>>) -> List<BundleUiModel> {
  override fun invoke(
    triple: Triple<List<StoreBundle>, Boolean, List<String>>
  ): List<BundleUiModel> {
    // The Boolean is the view model's isVip value, and it is passed on as isVipUser.
    val (bundles, isAdFree, purchasedProductIds) = triple

    val bgItems = StoreBundleMapper.toBundleItems(
      bundles = bundles,
      purchasedProducts = purchasedProductIds,
      isVipUser = isAdFree,
    )

    return bgItems
  }
}
