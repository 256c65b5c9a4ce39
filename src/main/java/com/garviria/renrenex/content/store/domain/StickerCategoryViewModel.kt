/*
 * Builds the store list for one sticker category. Owned sticker bundles and the category's paged
 * bundles are merged into mergedSource. That result is combined with the VIP flag and the
 * purchased items and mapped to BundleUiModel rows. refreshIfPurchased reloads the category only
 * while the phone status reads true.
 */
package com.garviria.renrenex.content.store.domain

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.map
import app.store.BundleUiModel
import app.store.StoreBundle
import com.garviria.renrenex.bundle.model.BundleType
import com.garviria.renrenex.content.store.domain.preview.BasePreviewViewModel
import com.garviria.renrenex.content.store.repository.BundleRepository
import com.garviria.renrenex.content.store.repository.TagBundleRepository
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.util.android.livedata.combineLatest
import com.garviria.util.rxutil.Opt
import connectivity.NetworkState

class StickerCategoryViewModel(
    categoryKey: String,
    stickerBundleRepository: BundleRepository,
    phoneStatusRepository: NetworkState,
    categoryRepository: TagBundleRepository,
    userIapRepository: PurchaseRepository,
) : BasePreviewViewModel(phoneStatusRepository, userIapRepository) {
    private val stickerBundles = stickerBundleRepository.ownedBundles
    private val hasPurchase = userIapRepository.isVip
    private val purchasedProducts = userIapRepository.purchasedItems
    /**
     * The pager supplies categoryName and is also a source of mergedSource.
     */
    private val category = categoryRepository.getBundlePager(categoryKey, BundleType.Sticker)

    val categoryName: LiveData<String> = category.searchName

    /**
     * Recomputed whenever owned bundles or the category emits; phone status is read inside
     * updateItems but is not a source, so a connectivity change alone does not rebuild the list.
     */
    private val mergedSource =
        MediatorLiveData<List<StoreBundle>>().apply {
            addSource(stickerBundles) { updateItems() }
            addSource(category) { updateItems() }
        }

    /**
     * The tuple is destructured as bundles, VIP flag and purchased items, but the flag and item
     * list swap places in the mapper call.
     */
    private val categoryItems =
        mergedSource
            .combineLatest(hasPurchase, purchasedProducts)
            .map { (bundles, purchased, products) ->
                StoreBundleMapper.toBundleItems(bundles, products, purchased)
            }

    override val items: LiveData<List<BundleUiModel>> get() = categoryItems

    fun refreshIfPurchased() {
        // Skipped when the phone status is false or not yet set.
        if (phoneStatus.value != true) return
        category.refresh()
    }

    private fun updateItems() {
        val bundles = stickerBundles.value.orEmpty()
        // A null phone status counts as offline here.
        val phoneOn = phoneStatus.value == true
        mergedSource.value =
            StoreBundleMapper.collectBundles(
                Opt(null),
                Opt(bundles),
                Opt(category.value),
                phoneOn,
            )
    }
}
