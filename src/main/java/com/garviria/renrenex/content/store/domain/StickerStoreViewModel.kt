/*
 * Holds the state the sticker store screen observes and forwards its actions to the repositories.
 * Connectivity comes straight from NetworkState, while tabState and myItemFlag feed the derived
 * myItemVisible flag. bundleUpdates and restoreUpdates carry no data of their own: each wraps a
 * repository LiveData so observing the mediator keeps that source active. Refresh, save and clear
 * actions are one-shot calls into the repositories, and the shared disposables are cleared when
 * the ViewModel is destroyed.
 */
package com.garviria.renrenex.content.store.domain

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.store.StoreBundleItem
import com.garviria.renrenex.content.store.repository.BillingRepository
import com.garviria.renrenex.content.store.repository.BundleRepository
import com.garviria.renrenex.content.store.repository.SelectionRepository
import com.garviria.renrenex.content.store.repository.TagBundleRepository
import com.garviria.renrenex.content.store.view.ContentStoreTab
import com.garviria.util.android.livedata.NoOpObserver
import com.garviria.util.android.livedata.combineLatest
import com.garviria.util.rxutil.subscribeQuietly
import connectivity.NetworkState
import io.reactivex.disposables.CompositeDisposable

class StickerStoreViewModel(
    private val stickerBundleRepository: BundleRepository,
    private val phoneStatusRepository: NetworkState,
    private val stickerSelectionRepository: SelectionRepository,
    private val categoryRepository: TagBundleRepository,
    private val bundleRestoreRepository: BillingRepository,
) : ViewModel() {

    private val disposables = CompositeDisposable()

    private val bundles = stickerBundleRepository.ownedBundles

    val networkStatus: LiveData<Boolean> = phoneStatusRepository.connectivityLiveData

    val tabState: MutableLiveData<ContentStoreTab> =
        MutableLiveData(ContentStoreTab.NON)
    val myItemFlag = MutableLiveData(false)

    /**
     * True only on the MY_ITEM tab with myItemFlag false, e.g. MY_ITEM and false gives true,
     * MY_ITEM and true gives false. flag!! throws if a null ever reaches the combiner; myItemFlag
     * starts at false.
     */
    val myItemVisible: LiveData<Boolean> =
        tabState.combineLatest(myItemFlag) { state: ContentStoreTab?, flag: Boolean? ->
            state == ContentStoreTab.MY_ITEM && !flag!!
        }

    /**
     * A MediatorLiveData observes its sources only while it has active observers, so observing
     * this mediator keeps the owned-bundles LiveData active.
     */
    val bundleUpdates: MediatorLiveData<Unit> = MediatorLiveData<Unit>().also { liveData ->
        liveData.addSource(bundles, NoOpObserver())
    }

    /**
     * Same pattern as bundleUpdates, keeping the billing repository's isPurchasing source active.
     */
    val restoreUpdates: MediatorLiveData<Unit> = MediatorLiveData<Unit>().also { liveData ->
        liveData.addSource(bundleRestoreRepository.isPurchasing, NoOpObserver())
    }

    override fun onCleared() {
        // clear() disposes every held subscription but leaves the container usable.
        disposables.clear()
    }

    fun refreshCategories() {
        // Neither result is returned here; subscribing starts both requests, one for six popular
        // products and one for all bundles.
        categoryRepository.getPopularProducts(6).subscribeQuietly()
        categoryRepository.getAllBundles().subscribeQuietly()
    }

    fun saveStickers(stickers: List<StoreBundleItem>) {
        stickerBundleRepository.markItemsUsed(stickers)
    }

    fun clearSelection() {
        stickerSelectionRepository.clearSelection()
    }
}
