/*
 * Drives the store search screen. Typed input from the search term repository fetches keyword
 * suggestions, and each non-empty submitted keyword runs a search; both results land in private
 * LiveData. Ten sources are merged with debounce into a single change signal, and each signal
 * rebuilds the screen data off the main thread from the state that resolveState picks. A
 * comparator drops rebuilt states that match the last one. Subclasses supply the bundle type, the
 * search call and the recommended and installed lists, and onCleared must undo the forever
 * observers and open subscriptions.
 */
package com.garviria.renrenex.content.store.domain.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import app.collage.bundle.BundleHelper
import app.store.Category
import app.store.StoreBundle
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.analytics.ListSource
import com.garviria.renrenex.bundle.model.BundleType
import com.garviria.renrenex.content.store.domain.PreviewTrigger
import com.garviria.renrenex.content.store.domain.StoreBundleMapper
import com.garviria.renrenex.content.store.domain.search.SearchState.EMPTY_INPUT
import com.garviria.renrenex.content.store.domain.search.SearchState.NO_INTERNET
import com.garviria.renrenex.content.store.domain.search.SearchState.SEARCHING
import com.garviria.renrenex.content.store.domain.search.SearchState.SEARCH_RESULT
import com.garviria.renrenex.content.store.domain.search.SearchState.TYPING
import com.garviria.renrenex.content.store.repository.SearchRepository
import com.garviria.renrenex.content.store.repository.TagBundleRepository
import com.garviria.renrenex.content.store.view.search.SearchResult
import com.garviria.renrenex.content.store.view.search.SearchViewControllerData
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.util.android.livedata.combineLatest3
import com.garviria.util.android.livedata.deferUntilTrue
import com.garviria.util.android.livedata.filterWithLast
import com.garviria.util.android.livedata.mapOnComputation
import com.garviria.util.android.livedata.mergeDebounced
import com.garviria.util.rxutil.subscribeIoObserveMainSingle
import com.garviria.util.rxutil.toLiveData
import connectivity.NetworkState
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * The installedBundles list is merged into search results and recommendations before they reach
 * the screen data.
 */
abstract class BaseSearchViewModel(
    private val stickerSearchRepository: SearchRepository,
    categoryRepository: TagBundleRepository,
    phoneStatusRepository: NetworkState,
    private val recommendedPacksFromServer: LiveData<List<StoreBundle>>,
    private val installedBundles: LiveData<List<StoreBundle>>,
    private val searchFun: (String) -> Single<List<StoreBundle>>,
    userIapRepository: PurchaseRepository,
    private val searchTermRepository: SearchTermRepository,
    private val eventSender: AnalyticsEvents,
) : ViewModel() {
    /**
     * Only used in the suggestion request, where it is passed along with the input.
     */
    protected abstract val bundleType: BundleType

    /**
     * These hold the latest search and suggestion subscriptions so a new request can dispose the
     * one still running. Each is also added to disposables.
     */
    private var searchDisposable: Disposable? = null
    private var suggestionDisposable: Disposable? = null
    private val disposables = CompositeDisposable()

    val refreshTrigger = MutableLiveData<Unit>()
    val searching = MutableLiveData(false)
    val networkStatus = phoneStatusRepository.connectivityLiveData

    /**
     * Raw typed input, gated on network status through deferUntilTrue. It feeds suggestions and
     * the empty-input and typing checks in resolveState.
     */
    private val searchInput =
        searchTermRepository.termChanges.deferUntilTrue(networkStatus)

    /**
     * The submitted keyword. It differs from searchInput while the user types after a search, and
     * resolveState treats that as TYPING.
     */
    val keyword = searchTermRepository.termText

    /**
     * Six categories are requested; the filter drops any with the key "popular" and keeps at most
     * five. For example, [popular, a, b, c, d, e] gives [a, b, c, d, e], and six non-popular ones
     * lose the last.
     */
    private val categories = categoryRepository.getPopularProducts(6)
        .map(NonPopularCategoryFilter)
        .toLiveData()

    private val searchResults = MutableLiveData<List<StoreBundle>>()

    private val suggestedSearchTerms = MutableLiveData<List<String>>()

    private val purchaseStatus = userIapRepository.isVip
    private val purchaseHistory = userIapRepository.purchasedItems

    /**
     * Every input change, including an empty one, requests suggestions.
     */
    private val searchInputObserver = Observer<String> { keyword ->
        fetchSuggestions(keyword)
    }

    /**
     * An empty keyword runs no search, so the previous results stay in searchResults.
     */
    private val keywordObserver = Observer<String> { keyword ->
        if (keyword.isNotEmpty()) {
            search(keyword)
        }
    }

    init {
        disposables.add(
            AndroidSchedulers.mainThread().scheduleDirect {
                searchInput.observeForever(searchInputObserver)
                keyword.observeForever(keywordObserver)
            }
        )
    }

    /**
     * The merged source only signals that something changed, and its value is discarded.
     * buildUiState reads each source's current value, while VIP status and purchase history arrive
     * as the combined values.
     */
    val viewState = combineLatest3(
        mergeDebounced(arrayOf(
            categories,
            recommendedPacksFromServer,
            networkStatus,
            searchResults,
            searchInput,
            keyword,
            installedBundles,
            suggestedSearchTerms,
            purchaseStatus,
            purchaseHistory
        )),
        purchaseStatus,
        purchaseHistory
    ).mapOnComputation { (_, isVIP, purchaseHistory) ->
        buildUiState(isVIP, purchaseHistory)
    }.filterWithLast(SearchStateComparator)

    /**
     * Recommended packs with installed bundles merged in; this is empty until the server list has
     * loaded.
     */
    fun getRecommendedPacks(): List<StoreBundle> =
        recommendedPacksFromServer.value?.mergeInstalledBundles() ?: emptyList()

    /**
     * Results are merged with installed bundles again when read. This is null until the first
     * search succeeds.
     */
    fun getFilteredSearchResults(): List<StoreBundle>? =
        searchResults.value?.mergeInstalledBundles()


    /**
     * Checks run in priority order: explicit offline first, then empty input, then a running
     * search, then results. A null network status does not count as offline. Example: results
     * exist for keyword "cat" while the input is "cats", which gives TYPING; input "cat" gives
     * SEARCH_RESULT; no results yet gives TYPING.
     */
    private fun resolveState(): SearchState {
        return when {
            networkStatus.value == false -> NO_INTERNET
            searchInput.value.isNullOrEmpty() -> EMPTY_INPUT

            searching.value == true -> SEARCHING
            searchResults.value != null -> when {
                keyword.value != searchInput.value -> TYPING
                else -> SEARCH_RESULT
            }

            else -> TYPING
        }
    }

    private fun buildUiState(isVIP: Boolean, history: List<String>):
            SearchViewControllerData {
        // Each state fills a different part of the screen data. Only SEARCH_RESULT can set a
        // non-null searchResult.
        return when (resolveState()) {
            NO_INTERNET, SEARCHING -> {
                SearchViewControllerData.createEmpty()
            }

            EMPTY_INPUT -> {
                val categories = categories.value.orEmpty()
                // Recommendations stay empty until at least one trending category has loaded.
                val recommendedPacks = if (categories.isNotEmpty()) getRecommendedPacks() else listOf()
                SearchViewControllerData(
                    additionalSearchTerm = "",
                    trendings = categories,
                    suggestions = listOf(),
                    recommendedPacks = StoreBundleMapper.toBundleItems(
                        recommendedPacks,
                        history,
                        isVIP
                    ),
                    searchResult = null
                )
            }

            TYPING -> {
                val suggestedSearchTerms =
                    suggestedSearchTerms.value.orEmpty()
                // With no suggestions, the raw input itself is offered as the term; otherwise the
                // hint is empty.
                val hint =
                    if (suggestedSearchTerms.isEmpty()) searchInput.value ?: ""
                    else ""

                SearchViewControllerData(
                    additionalSearchTerm = hint,
                    trendings = listOf(),
                    suggestions = suggestedSearchTerms,
                    recommendedPacks = StoreBundleMapper.toBundleItems(
                        listOf<StoreBundle>(),
                        history,
                        isVIP
                    ),
                    searchResult = null
                )
            }

            SEARCH_RESULT -> {
                // totalSize counts the merged list, and canSeeAll is always false here.
                val results = getFilteredSearchResults()
                val searchResult =
                    results?.let {
                        SearchResult(
                            keyword = keyword.value.orEmpty(),
                            result = StoreBundleMapper.toBundleItems(
                                results,
                                history,
                                isVIP
                            ),
                            totalSize = results.size,
                            canSeeAll = false,
                        )
                    }

                SearchViewControllerData(
                    additionalSearchTerm = "",
                    trendings = listOf(),
                    suggestions = listOf(),
                    recommendedPacks = StoreBundleMapper.toBundleItems(
                        getRecommendedPacks(),
                        history,
                        isVIP
                    ),
                    searchResult = searchResult
                )
            }
        }
    }

    /**
     * Returns true when the two states differ: first by whole-object equality, then by recommended
     * packs, then by the result lists inside searchResult. filterWithLast applies it against the
     * last state.
     */
    private object SearchStateComparator : (SearchViewControllerData?, SearchViewControllerData?) -> Boolean {
        override fun invoke(
            previous: SearchViewControllerData?,
            current: SearchViewControllerData?
        ): Boolean {
            // Differs if the whole state changed
            if (previous != current)
                return true

            // Differs if the recommended pack list changed
            if (previous?.recommendedPacks != current?.recommendedPacks)
                return true

            // Differs if the search result list changed
            val previousSearchResultList = previous?.searchResult?.result
            val currentSearchResultList = current?.searchResult?.result
            return previousSearchResultList != currentSearchResultList
        }
    }

    /**
     * Remove the "popular" category from the list;
     * limit to five items.
     */
    private object NonPopularCategoryFilter : (List<Category>) -> List<Category> {
        override fun invoke(categories: List<Category>): List<Category> =
            categories
                .filter { !it.key.equals("popular", ignoreCase = true) }
                .take(5)
    }

    /**
     * If installed bundles have not loaded, the list is returned unchanged; otherwise BundleHelper
     * combines the two lists.
     */
    private fun List<StoreBundle>.mergeInstalledBundles(): List<StoreBundle> {
        val installedBundles = installedBundles.value ?: return this
        return BundleHelper.mergeBundles(this, installedBundles)
    }

    /**
     * Disposing the previous subscription first stops an older search from overwriting newer
     * results. searching is set with setValue, so this must run on the main thread, as it does
     * from keywordObserver. doFinally resets it on success, error or disposal. Errors are ignored,
     * so earlier results stay shown.
     */
    private fun search(keyword: String) {
        searchDisposable?.dispose()
        searching.value = true
        searchDisposable = searchFun(keyword)
            .map { it.mergeInstalledBundles() }
            .subscribeIoObserveMainSingle()
            .doFinally { searching.value = false }
            .subscribe({ search ->
                searchResults.postValue(search)
            }, { })
            .also {
                disposables.add(it)
            }
    }

    /**
     * Like search, this cancels the previous request. Failures are ignored, so the last suggestion
     * list stays.
     */
    private fun fetchSuggestions(keyword: String) {
        suggestionDisposable?.dispose()
        suggestionDisposable = stickerSearchRepository.suggestKeywords(keyword, bundleType, 200)
            .subscribeIoObserveMainSingle()
            .subscribe({ searchList ->
                suggestedSearchTerms.postValue(searchList)
            }, { })
            .also {
                disposables.add(it)
            }
    }

    /**
     * An event is sent only for SWIPE while a keyword is set. Any other trigger, including null,
     * sends nothing.
     */
    fun trackPageSwitch(storeLevelFrom: ListSource, pageSwitch: PreviewTrigger?) {
        val keyword = keyword.value.orEmpty()
        if (keyword.isNotEmpty() && pageSwitch == PreviewTrigger.SWIPE) {
            eventSender.searchContent(storeLevelFrom.eventValue, "search", keyword)
        }
    }

    fun saveSearchTerm(keyword: String) {
        // If search term doesn't match the current query, then save the query.
        if (keyword != this.keyword.value && keyword.isNotEmpty()) {
            // Empty terms are never submitted either.
            searchTermRepository.submitTerm(keyword)
        }
    }

    /**
     * observeForever observers are not bound to a lifecycle, so they must be removed here or the
     * repositories' LiveData keeps referencing this view model. Clearing disposables also cancels
     * the init registration if it is still pending.
     */
    override fun onCleared() {
        disposables.clear()
        searchDisposable?.dispose()
        searchInput.removeObserver(searchInputObserver)
        keyword.removeObserver(keywordObserver)
    }
}
