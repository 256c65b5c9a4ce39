/*
 * Searches the user's own sticker and background bundles by title and publishes the matches
 * through searchResult. When either bundle source emits, loadBundles reloads all four bundle lists
 * off the main thread and posts the combined list into bundles. searchResult recomputes the
 * filtered result whenever the submitted term, the bundle list, the premium flag or the purchased
 * ids change. fromSwitchTab is set by submitSearchTerm and cleared by the next publish, so only
 * one result carries the tab-switch flag.
 */
package com.garviria.renrenex.content.store.domain.search

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.analytics.ListSource
import com.garviria.renrenex.content.store.domain.PreviewTrigger
import com.garviria.renrenex.content.store.domain.StoreBundleMapper
import com.garviria.renrenex.content.store.repository.BackgroundBundleRepository
import com.garviria.renrenex.content.store.repository.BundleRepository
import com.garviria.renrenex.content.store.view.search.SearchMyItemViewControllerData
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.util.android.livedata.mergeDebounced
import com.garviria.util.rxutil.Opt
import com.garviria.util.rxutil.subscribeIoSingle
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Singles
import io.reactivex.rxkotlin.addTo
import app.store.CtaStatus
import app.store.StoreBundle

class SearchViewModel(
    private val backgroundRepository: BackgroundBundleRepository,
    private val stickerRepository: BundleRepository,
    userIapRepository: PurchaseRepository,
    private val searchTermRepository: SearchTermRepository,
    private val eventSender: AnalyticsEvents,
    private val allowSticker: Boolean,
    private val allowBackground: Boolean,
) : ViewModel() {

    private var fromSwitchTab = false
    val searchTerm = searchTermRepository.termChanges
    private val searchTermInput = MutableLiveData<String>() // the search term used to filter the bundles
    /**
     * Starts as an empty list so a result can be published before the first load finishes.
     */
    private val bundles = MutableLiveData<List<StoreBundle>>(emptyList())
    val clearSignal = MutableLiveData<Unit>()
    val refreshTrigger = MutableLiveData<Unit>()
    private val isPremium = userIapRepository.isVip
    private val purchasedBundleIds = userIapRepository.purchasedItems
    private val disposables = CompositeDisposable()

    private fun loadBundles() {
        // The background lists are read when loadBundles runs, not when the zip is subscribed.
        val cachedBackgrounds = Single.just(Opt.ofIf(allowBackground, backgroundRepository.cachedBundles))
        val downloadedBackgrounds = Single.just(Opt.ofIf(allowBackground, backgroundRepository.downloadedBundles))
        // A disallowed sticker source is replaced by an empty Opt, so zip still gets four inputs
        // and never queries the repository.
        val availableStickers: Single<Opt<List<StoreBundle>>> =
            if (allowSticker) stickerRepository.availableBundles.map { Opt(it) }
            else Single.just(Opt.empty())
        val installedStickers: Single<Opt<List<StoreBundle>>> =
            if (allowSticker) stickerRepository.installedBundles.map { Opt(it) }
            else Single.just(Opt.empty())
        Single.defer {
            // zip waits for all four inputs; if any one fails, the whole load fails and the empty
            // error handler ignores it.
            Singles.zip(
                availableStickers,
                installedStickers,
                cachedBackgrounds,
                downloadedBackgrounds
            ) { available, installed, cachedOpt, downloadedOpt ->
                StoreBundleMapper.collectStickers(Opt.empty(), available, installed, cachedOpt, downloadedOpt)
            }
        }
            .subscribeIoSingle()
            .subscribe(
                { updateBundles ->
                    bundles.postValue(updateBundles)
                },
                // A failed load keeps the previously loaded bundle list.
                { },
            )
            .addTo(disposables)
    }

    /**
     * Re-runs the current search only after a swipe to another tab with a non-empty term, logging
     * a search event first.
     */
    fun onStoreTabSwitched(storeLevelFrom: ListSource, pageSwitch: PreviewTrigger?) {
        val searchTerm = searchTerm.value ?: ""
        if (searchTerm.isNotEmpty() && pageSwitch == PreviewTrigger.SWIPE) {
            eventSender.searchContent(
                from = storeLevelFrom.eventValue,
                type = "search",
                term = searchTerm,
            )
            submitSearchTerm(searchTerm, true)
        }
    }

    fun submitSearchTerm(term: String, isFromSwitchTab: Boolean) {
        // The flag is set before the asynchronous post, so whichever publish runs next consumes
        // it, even one triggered by another source.
        this.fromSwitchTab = isFromSwitchTab
        this.searchTermInput.postValue(term)
    }

    val searchResult = MediatorLiveData<SearchMyItemViewControllerData>()

    /**
     * Any emission from the owned stickers or the backgrounds triggers a full reload through
     * bundleObserver.
     */
    private val bundleSources = mergeDebounced(arrayOf(stickerRepository.ownedBundles, backgroundRepository.bundles))
    /**
     * Kept in a field so onCleared can remove the same observer instance.
     */
    private val bundleObserver = Observer<Any> { loadBundles() }

    init {
        val publish = Observer<Any> {
            val term = searchTermInput.value
            // A null or empty term keeps every bundle; otherwise titles match case-insensitively,
            // e.g. "cat" matches "Cute Cats".
            val matchedBundles = if (term.isNullOrEmpty()) bundles.value
            else bundles.value?.filter { bundle ->
                bundle.title.contains(term, ignoreCase = true)
            }
            // Nothing is published until both the premium flag and the purchased ids have values.
            val isPremium = isPremium.value ?: return@Observer
            val purchasedBundleIds = purchasedBundleIds.value ?: return@Observer

            searchResult.value = SearchMyItemViewControllerData(
                searchText = searchTermInput.value ?: "",
                bundles = matchedBundles?.let {
                    StoreBundleMapper.toBundleItems(it, purchasedBundleIds, isPremium)
                }?.filter {
                    // Only Owned or Installed items are kept; a null bundle list yields an empty
                    // result.
                    it.ctaStatus == CtaStatus.Owned || it.ctaStatus == CtaStatus.Installed
                } ?: emptyList(),
                isFromSwitchTab = fromSwitchTab
            )
            fromSwitchTab = false
        }

        searchResult.addSource(searchTermInput, publish)
        searchResult.addSource(bundles, publish)
        searchResult.addSource(isPremium, publish)
        searchResult.addSource(purchasedBundleIds, publish)
        // observeForever is not lifecycle-bound, so onCleared must remove this observer.
        bundleSources.observeForever(bundleObserver)
    }

    override fun onCleared() {
        disposables.clear()
        bundleSources.removeObserver(bundleObserver)
    }
}
