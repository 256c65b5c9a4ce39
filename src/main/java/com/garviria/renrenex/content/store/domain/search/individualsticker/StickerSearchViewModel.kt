/*
 * Drives the sticker store search screen by turning connectivity, the typed search term, the
 * submitted keyword, network search results, purchases and sticker selection into one render model
 * for the controller. The init block registers observers on the main thread: term changes fetch
 * keyword suggestions and keyword changes run a bundle search and an individual sticker search.
 * Those calls fill mutable LiveData that, with category and owned bundles, feed a debounced merge.
 * On each emission, resolveSearchState reads the current values to pick a State and build the
 * matching IndividualStickerSearchControllerData. Observers and subscriptions added here are
 * released in onCleared.
 */
package com.garviria.renrenex.content.store.domain.search.individualsticker

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import app.collage.bundle.BundleHelper
import app.store.Category
import app.store.StickerItem
import app.store.StickerItemUIModel
import app.store.StoreBundle
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.analytics.ListSource
import com.garviria.renrenex.bundle.model.BundleType
import com.garviria.renrenex.content.store.domain.PreviewTrigger
import com.garviria.renrenex.content.store.domain.StoreBundleMapper
import com.garviria.renrenex.content.store.domain.search.SearchTermRepository
import com.garviria.renrenex.content.store.repository.BundleRepository
import com.garviria.renrenex.content.store.repository.SearchRepository
import com.garviria.renrenex.content.store.repository.SelectionRepository
import com.garviria.renrenex.content.store.repository.TagBundleRepository
import com.garviria.renrenex.content.store.view.search.SearchResult
import com.garviria.renrenex.content.store.view.search.individualsticker.IndividualStickerResult
import com.garviria.renrenex.content.store.view.search.individualsticker.IndividualStickerSearchControllerData
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.util.android.livedata.combineLatest
import com.garviria.util.android.livedata.combineLatest3
import com.garviria.util.android.livedata.deferUntilTrue
import com.garviria.util.android.livedata.filterWithLast
import com.garviria.util.android.livedata.mapOnComputation
import com.garviria.util.android.livedata.mergeDebounced
import com.garviria.util.rxutil.toLiveData
import com.garviria.util.rxutil.observeMainSingle
import connectivity.NetworkState
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * Holds search, selection and purchase repositories and the maxSelection limit applied when a
 * sticker is checked; the category, bundle and network sources are read only while fields are
 * initialised.
 */
class StickerSearchViewModel(
    private val stickerSearchRepository: SearchRepository,
    private val stickerSelectionRepository: SelectionRepository,
    categoryRepository: TagBundleRepository,
    stickerBundleRepository: BundleRepository,
    phoneStatusRepository: NetworkState,
    private val userIapRepository: PurchaseRepository,
    private val searchTermRepository: SearchTermRepository,
    private val maxSelection: Int,
    private val eventSender: AnalyticsEvents
) : ViewModel() {

    /**
     * Holds every subscription for the lifetime of the ViewModel and is cleared in onCleared.
     */
    private val disposables = CompositeDisposable()

    /**
     * Holds only the current request or pair of requests, so both searchStickers and
     * searchSuggestions clear it first and any request still running from either is disposed.
     */
    private var searchDisposables = CompositeDisposable()

    /**
     * Function that maps search term to corresponding search bundle request
     */

    private val stickerSearchFunction = stickerSearchRepository::searchStickers

    private val categoryBundles: LiveData<List<StoreBundle>> =
        categoryRepository.getAllBundles()
            .toLiveData()

    private val stickerBundles: LiveData<List<StoreBundle>> =
        stickerBundleRepository.ownedBundles

    /**
     * Emits Unit each time a selection is refused because maxSelection was reached.
     */
    private val maxSelectionReached = MutableLiveData<Unit>()

    private val clearRequest = MutableLiveData<Unit>()

    private val searchingFlag = MutableLiveData<Boolean>(false)

    private val searchingStickers = MutableLiveData<Boolean>(false)

    // True while either the bundle search or the sticker search is running
    private val isLoading = MediatorLiveData<Boolean>().apply {
        // Recomputes from both flags whichever one changed, treating an unset flag as false.
        val onLoadingChanged = Observer<Any> {
            value = (searchingFlag.value ?: false) || (searchingStickers.value ?: false)
        }
        addSource(searchingFlag, onLoadingChanged)
        addSource(searchingStickers, onLoadingChanged)
    }

    // Connectivity

    /**
     * Network Connected or not
     */
    private val networkConnected: LiveData<Boolean> = phoneStatusRepository.connectivityLiveData

    /**
     * Search term changes, deferred until [networkConnected] is true.
     */
    private val searchTerm =
        searchTermRepository.termChanges
            .deferUntilTrue(networkConnected)

    /**
     * The submitted keyword that drives searches; it can differ from searchTerm while the user is
     * still typing.
     */
    private val keyword = searchTermRepository.termText

    // Default LiveData

    private val popularTags: LiveData<List<Category>> =
        categoryRepository.getPopularProducts(6).map {
            // Filter out all Popular
            it.filterNot { item -> item.key.equals("popular", true) } // Take 5 if category more than 5
                .take(5)
        }.toLiveData()

    // Search LiveData

    private val searchBundles = MutableLiveData<List<StoreBundle>>()

    /**
     * Read-only view of searchBundles exposed to the UI and merged into the state stream.
     */
    private val searchBundlesLive: LiveData<List<StoreBundle>> = searchBundles

    private val suggestions = MutableLiveData<List<String>>()

    // VIP status
    private val isVip = userIapRepository.isVip

    // My Content
    private val ownedProducts = userIapRepository.purchasedItems

    // Individual Sticker

    private val stickerResults = MutableLiveData<List<StickerItem>>()

    /**
     * Builds sticker rows with their locked flag from the results, VIP status and purchases, then
     * sets isChecked from the selection repository, so checking a sticker updates rows without a
     * new search.
     */
    private val stickerItems: LiveData<List<StickerItemUIModel>> =
        combineLatest3(stickerResults, isVip, userIapRepository.purchasedItems)
            .map { (results, vipUser, owned) ->
                toStickerItems(
                    results!!,
                    vipUser,
                    owned,
                )
            }.combineLatest(
        stickerSelectionRepository.selectedItems
    ).mapOnComputation { (stickerItemUIModels, selectedBundleItem) ->
        stickerItemUIModels.map { stickerItemUIModel ->
            stickerItemUIModel.copy(
                isChecked = selectedBundleItem.contains(stickerItemUIModel.stickerItem.storeBundleItem)
            )
        }
    }

    // UI

    private val state: LiveData<IndividualStickerSearchControllerData> = combineLatest3(
        mergeDebounced(arrayOf(
            popularTags,
            categoryBundles,
            networkConnected,
            searchBundlesLive,
            searchTerm,
            stickerBundles,
            suggestions,
            isVip,
            ownedProducts,
            stickerItems
        )),
        isVip,
        ownedProducts
    ).mapOnComputation { (_, isVip, ownedProducts) ->
        when (val state = resolveSearchState()) {

            // While offline or while a search is loading, the controller gets an empty state
            // tagged with that State.
            State.NO_INTERNET, State.SEARCHING -> {
                IndividualStickerSearchControllerData.createEmptyState(state)
            }
            // With no term, up to five popular tags are shown, and default bundles are shown only
            // when at least one tag exists.
            State.EMPTY_INPUT -> {
                val popularTerms = popularTags.value ?: emptyList()
                val bundles =
                    if (popularTerms.isNotEmpty()) defaultBundles
                    else emptyList()

                val bundleItemUis = StoreBundleMapper.toBundleItems(bundles, ownedProducts, isVip)

                IndividualStickerSearchControllerData.createWithCategories(popularTerms, bundleItemUis)
            }
            // Suggestions take priority: the raw term is passed only when the suggestion list is
            // empty, otherwise an empty string is passed.
            State.TYPING -> {
                val s = suggestions.value ?: emptyList()
                val term =
                    if (s.isNotEmpty()) ""
                    else searchTerm.value.orEmpty()
                IndividualStickerSearchControllerData.createTyping(s, term)
            }
            // Bundle results are capped at three rows while totalSize keeps the full count; for
            // example, five bundles give three rows, totalSize 5 and canSeeAll true.
            State.SEARCH_RESULT -> {
                val k = keyword.value.orEmpty()

                val searchResult = searchResultBundles?.let {
                    SearchResult(
                        keyword = k,
                        result = StoreBundleMapper.toBundleItems(it, ownedProducts, isVip).take(3),
                        totalSize = it.size,
                        canSeeAll = it.size > 3
                    )
                }

                val individualResult = stickerItems.value?.let {
                    IndividualStickerResult(result = it, totalSize = it.size)
                }

                // Default bundles are recommended only when neither the bundle search nor the
                // sticker search returned anything.
                val bundles =
                    if (hasNoResults(searchResult, individualResult)) defaultBundles
                    else emptyList()

                val bundleItemUis = StoreBundleMapper.toBundleItems(bundles, ownedProducts, isVip)

                IndividualStickerSearchControllerData.createWithSearchResult(searchResult, individualResult, bundleItemUis)
            }
        }
    }
        .filterWithLast { lastData, currentData ->

            // If nothing changes between renderData, most likely it is caused by some change for
            // those data we have no interest, so we just filter it out.
            lastData != currentData ||
                    lastData?.recommendedPacks != currentData?.recommendedPacks ||
                    lastData?.stickerPackSearchResult?.result != currentData?.stickerPackSearchResult?.result
        }

    /**
     * Bundle type passed to the suggestion request.
     */
    private fun getBundleType() = BundleType.Sticker

    // Error Message
    fun getMaxSelectionReached(): MutableLiveData<Unit> = maxSelectionReached

    // Clear Request
    fun getClearRequest(): MutableLiveData<Unit> = clearRequest

    /**
     * Category bundles passed through excludeOwnedBundles; empty until the categories have loaded.
     */
    val defaultBundles: List<StoreBundle>
        get() = categoryBundles.value?.excludeOwnedBundles().orEmpty()

    /**
     * Null until a bundle search has completed, which searchResultBundles?.let relies on to leave
     * searchResult null.
     */
    val searchResultBundles: List<StoreBundle>?
        get() = searchBundles.value?.excludeOwnedBundles()

    fun getKeyword(): LiveData<String> = keyword

    /**
     * The !! assumes the term LiveData never emits null.
     */
    private val searchTermObserver = Observer<String?> { searchSuggestions(it!!) }

    private val keywordObserver = Observer<String?> { searchStickers(it!!) }

    /**
     * Observers are attached through a task scheduled on the main thread, because observeForever
     * must be called on the main thread; the task is added to disposables so it is dropped if the
     * ViewModel is cleared first.
     */
    init {
        val disposable = AndroidSchedulers.mainThread().scheduleDirect {
            searchTerm.observeForever(searchTermObserver)
            getKeyword().observeForever(keywordObserver)
        }
        disposables.add(disposable)
    }

    /**
     * Checks run in priority order: offline wins over everything, an empty term wins over loading,
     * and loading wins over results. A null connectivity value does not count as offline. When
     * results exist but keyword differs from searchTerm, for example term "cat" against keyword
     * "ca", the screen shows TYPING.
     */
    private fun resolveSearchState(): State {
        return when {
            networkConnected.value == false -> State.NO_INTERNET
            searchTerm.value.isNullOrEmpty() -> State.EMPTY_INPUT
            isLoading.value == true -> State.SEARCHING
            searchBundles.value != null -> {
                if (keyword.value != searchTerm.value) State.TYPING
                else State.SEARCH_RESULT
            }
            else -> State.TYPING
        }
    }

    /**
     * Logs and submits only for a non-empty term when the page switch came from a swipe; other
     * triggers do nothing.
     */
    fun setSearchTermSubmit(storeLevelFrom: ListSource, pageSwitch: PreviewTrigger?) {
        val term = searchTerm.value.orEmpty()
        if (term.isNotEmpty() && pageSwitch == PreviewTrigger.SWIPE) {
            eventSender.searchContent(storeLevelFrom.eventValue, "search", term)
            submitTerm(term)
        }
    }

    /**
     * Submits a non-empty term to the search term repository when it differs from the current keyword.
     */
    fun submitTerm(keyword: String) {
        // Skips an empty keyword or one equal to the current keyword, so resubmitting the same
        // term does not trigger another search.
        if (keyword != this.keyword.value && keyword.isNotEmpty()) {
            this.searchTermRepository.submitTerm(keyword)
        }
    }

    /**
     * Passes the list and the owned sticker bundles to BundleHelper.mergeBundles; if owned bundles
     * have not loaded yet, the list is returned unchanged.
     */
    private fun List<StoreBundle>.excludeOwnedBundles(): List<StoreBundle> =
        BundleHelper.mergeBundles(this, stickerBundles.value ?: return this)

    /**
     * A checked item is removed. Otherwise selectItem is tried with maxSelection, and a false
     * result emits maxSelectionReached.
     */
    fun onStickerToggled(toggleItem: StickerItemUIModel) {
        val storeBundleItem = toggleItem.stickerItem.storeBundleItem
        if (toggleItem.isChecked) stickerSelectionRepository.removeItem(storeBundleItem)
        else {
            if (!stickerSelectionRepository.selectItem(storeBundleItem, maxSelection))
                maxSelectionReached.value = Unit
        }
    }

    /**
     * Removes both forever observers added in init and disposes all subscriptions.
     */
    override fun onCleared() {
        searchTerm.removeObserver(searchTermObserver)
        keyword.removeObserver(keywordObserver)
        disposables.clear()
    }

    /**
     * True only when each result is missing or has a total size of zero.
     */
    private fun hasNoResults(
        searchResult: SearchResult?,
        individualStickerResult: IndividualStickerResult?
    ): Boolean {
        return (searchResult == null || searchResult.totalSize == 0) &&
                (individualStickerResult == null || individualStickerResult.totalSize == 0)
    }

    // Request api for search sticker
    private fun searchStickers(keyword: String) {
        // Disposing earlier requests here runs their doFinally blocks, so the loading flags they
        // set are posted back to false.
        searchDisposables.clear()

        // A blank keyword clears both result lists without a network call; the emptyList result
        // still counts as non-null in resolveSearchState.
        if (keyword.isBlank()) {
            searchBundles.value = emptyList()
            stickerResults.value = emptyList()
            return
        }
        // postValue is used so the flags are set even when this is not called on the main thread;
        // both flags are raised before either request starts.
        searchingFlag.postValue(true)
        searchingStickers.postValue(true)

        // Owned bundles are removed before the result is moved to the main thread, and
        // searchBundles is set from the main thread.
        val bundlesDisposable = stickerSearchFunction(keyword)
            .map { it.excludeOwnedBundles() }
            .observeMainSingle()
            .doFinally { searchingFlag.postValue(false) }
            .subscribe({ list -> searchBundles.value = list }, { })

        val stickersDisposable = stickerSearchRepository.searchBundleSuggestions(keyword)
            .observeMainSingle()
            .doFinally { searchingStickers.postValue(false) }
            .subscribe({ list -> stickerResults.value = list }, { })

        // Each request is tracked in both containers: disposables for teardown, searchDisposables
        // for cancelling on the next search.
        disposables.add(bundlesDisposable)
        disposables.add(stickersDisposable)
        searchDisposables.add(bundlesDisposable)
        searchDisposables.add(stickersDisposable)
    }

    /**
     * The screen mode chosen by resolveSearchState, which selects the builder used for the
     * controller data.
     */
    enum class State {
        NO_INTERNET, EMPTY_INPUT, TYPING, SEARCHING, SEARCH_RESULT
    }

    /**
     * A sticker is locked when it is paid, the user is not VIP, and its productId is null or
     * matches no owned product ignoring case. For example, a paid sticker with productId "ABC" and
     * owned ["abc"] is unlocked, and the same sticker with a null productId stays locked for a
     * non-VIP user.
     */
    private fun toStickerItems(
        items: List<StickerItem>,
        isVipUser: Boolean,
        userOwnedProducts: List<String>
    ): List<StickerItemUIModel> {
        return items.map { stickerItem ->
            StickerItemUIModel(
                stickerItem,
                stickerItem.purchaseMethod.isPaid && !isVipUser &&
                        (stickerItem.productId == null || userOwnedProducts.none {
                            stickerItem.productId.equals(
                                it,
                                true
                            )
                        }),
                isChecked = false
            )
        }
    }

    /**
     * Requests keyword suggestions for sticker bundles and publishes them to suggestions, which
     * moves the state toward TYPING.
     */
    private fun searchSuggestions(keyword: String) {
        searchDisposables.clear()

        val disposable = stickerSearchRepository.suggestKeywords(keyword, getBundleType(), 200)
            .observeMainSingle()
            .subscribe { list -> suggestions.value = list }
        disposables.add(disposable)
        searchDisposables.add(disposable)
    }

    fun getNetworkConnected(): LiveData<Boolean> = networkConnected

    fun getSearchBundlesForState(): LiveData<List<StoreBundle>> = searchBundlesLive

    fun getUiState() = state

    fun isLoading(): MediatorLiveData<Boolean> = isLoading
}
