/*
 * Builds the list of background bundles shown for one category. The repository's background
 * bundles and a paged category source both feed a MediatorLiveData. Whenever either one emits, the
 * merged list is rebuilt from the current values of both, together with the network state. The
 * merged list is then combined with the VIP flag and the purchased product ids and mapped to UI
 * models. loadMore asks for the next page only while the network is known to be up.
 */
package com.garviria.renrenex.content.store.domain

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.map
import app.store.BundleUiModel
import app.store.StoreBundle
import com.garviria.renrenex.bundle.model.BundleType
import com.garviria.renrenex.content.store.domain.preview.BasePreviewViewModel
import com.garviria.renrenex.content.store.repository.BackgroundBundleRepository
import com.garviria.renrenex.content.store.repository.TagBundleRepository
import com.garviria.renrenex.content.store.repository.TagStickerListLiveData
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.util.android.livedata.combineLatest3
import com.garviria.util.rxutil.Opt
import connectivity.NetworkState

class BackgroundCategoryViewModel(
    categoryKey: String,
    backgroundBundleRepository: BackgroundBundleRepository,
    phoneStatusRepository: NetworkState,
    categoryRepository: TagBundleRepository,
    userIapRepository: PurchaseRepository,
) : BasePreviewViewModel(phoneStatusRepository, userIapRepository) {

    private val backgroundBundles = backgroundBundleRepository.bundles
    private val userPurchased = userIapRepository.isVip
    private val purchasedProductIds = userIapRepository.purchasedItems
    private val categoryBundleSource: TagStickerListLiveData =
        categoryRepository.getBundlePager(categoryKey, BundleType.Background)

    /**
     * Both sources share one observer. It ignores the emitted value and rereads every current
     * value, so the order in which the sources emit does not matter.
     */
    private val mergedBundles = MediatorLiveData<List<StoreBundle>>().also {
        val observer = Observer<Any> { value -> onSourceChanged(value) }
        it.addSource(backgroundBundles, observer)
        it.addSource(categoryBundleSource, observer)
    }

    /**
     * Recomputed whenever the merged bundles, the VIP flag or the purchased ids change, and all
     * three are passed to the mapper together.
     */
    override val items: LiveData<List<BundleUiModel>> =
        combineLatest3(mergedBundles, userPurchased, purchasedProductIds)
            .map { (bundles, isVip, purchasedIds) ->
                StoreBundleMapper.toBundleItems(bundles!!, purchasedIds, isVip)
            }

    private fun onSourceChanged(it: Any) {
        publishItems()
    }

    /**
     * The network state is read here but is not a source of the mediator, so a network change
     * alone does not rebuild the list.
     */
    private fun publishItems() {
        // If the background repository has not emitted yet, an empty list is used.
        val normalizedBundles = backgroundBundles.value.orEmpty()
        // An unknown network state counts as offline.
        val hasNetwork = phoneStatus.value ?: false
        // The first slot is always an empty Opt, and the category value is passed as is, which may
        // be null before the pager emits.
        mergedBundles.value = StoreBundleMapper.collectBundles(
            Opt(null),
            Opt(normalizedBundles),
            Opt(categoryBundleSource.value),
            hasNetwork,
        )
    }

    fun loadMore() {
        // Only a network value of true lets paging go ahead. A null or false value returns early.
        if (phoneStatus.value != true) return
        categoryBundleSource.loadMore()
    }
}
