/*
 * Drives a template search screen: changes to the search term and the size and slot filters feed
 * two mediators, one that runs a category search and one that swaps in a paged template source
 * whose loading flag and results flow onward. The page state is rebuilt from a debounced merge of
 * connectivity, term, focus requests and loading, resolved under a lock by resolveState, and
 * passed through a comparator that drops repeats except TYPING. uiState then joins the page state
 * with recent terms, categories, typing suggestions, related categories and list items into one
 * controller model. Rx work is held in four disposables that are cleared together in onCleared.
 */
package com.garviria.renrenex.content.store.domain.search.template

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import com.garviria.renrenex.api.model.TemplateCategory
import com.garviria.renrenex.api.model.TemplateModel
import com.garviria.renrenex.api.repo.template.TemplateRepository
import com.garviria.renrenex.content.store.domain.search.SearchTermRepository
import com.garviria.renrenex.content.store.repository.ImageSearchRepository
import com.garviria.renrenex.content.store.view.search.template.TemplateSearchControllerData
import com.garviria.renrenex.content.template.domain.FrameOption
import com.garviria.renrenex.content.template.domain.SizeFilter
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.util.android.livedata.LoadMoreLiveData
import com.garviria.util.android.livedata.combineLatest
import com.garviria.util.android.livedata.combineLatestNullable
import com.garviria.util.android.livedata.deferUntilTrue
import com.garviria.util.android.livedata.filterWithLast
import com.garviria.util.android.livedata.mapOnComputation
import com.garviria.util.android.livedata.mergeDebounced
import com.garviria.util.debug.recordException
import com.garviria.util.isNotNullOrEmpty
import com.garviria.util.rxutil.subscribeIo
import com.garviria.util.rxutil.subscribeIoObserveMainSingle
import com.garviria.util.rxutil.toLiveData
import connectivity.NetworkState
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject
import app.templates.TemplateUiModel
import template.select.TemplateSearchQuery

class TemplateSearchViewModel(
    private val templateRepository: TemplateRepository,
    private val templateSearchRepository: ImageSearchRepository,
    private val searchTermRepository: SearchTermRepository,
    private val userIapRepository: PurchaseRepository,
    phoneStatusRepository: NetworkState,
) : ViewModel() {
    companion object {
        private fun isNavigateCategory(action: SearchAction?) = action == SearchAction.NavigateCategory

        private fun isClearSearchTerm(action: SearchAction?) = action == SearchAction.ClearSearchTerm

        private fun hasSearchOrFilter(
            typingSearchTerm: String?,
            sizeFilter: SizeFilter?,
            numberOfSlotFilter: FrameOption?,
        ) = typingSearchTerm.isNotNullOrEmpty() || sizeFilter != null || numberOfSlotFilter != null

        /**
         * Checks are ordered: a pending NavigateCategory with a saved state wins outright;
         * otherwise any term or filter, unless the action is ClearSearchTerm, picks a search
         * sub-state; otherwise EMPTY_INPUT. The Boolean is true only in the first case and tells
         * the caller to drop the saved state. Example: term "cat", isSearching false,
         * hasSearchResult true, focus false gives SEARCH_RESULT to false.
         */
        fun resolveState(
            searchAction: SearchAction?,
            typingSearchTerm: String?,
            sizeFilter: SizeFilter?,
            numberOfSlotFilter: FrameOption?,
            pageStateBeforeOpenCategoryList: PageState?,
            isSearching: Boolean?,
            hasSearchResult: Boolean,
            isFocusOnSearch: Boolean,
        ): Pair<PageState, Boolean> {
            return when {
                // 1. Navigate Category
                isNavigateCategory(searchAction) && pageStateBeforeOpenCategoryList != null ->
                    pageStateBeforeOpenCategoryList to true
                // 2. Input Search Term or Filter
                hasSearchOrFilter(
                    typingSearchTerm,
                    sizeFilter,
                    numberOfSlotFilter,
                ) && !isClearSearchTerm(searchAction) ->
                    (
                            when {
                                // Loading is checked first, so SEARCHING shows even when earlier
                                // results exist.
                                isSearching == true -> {
                                    // 2.a Show loading
                                    PageState.SEARCHING
                                }

                                // While the search field has focus, existing results give way to
                                // TYPING or EMPTY_INPUT below.
                                hasSearchResult && !isFocusOnSearch -> {
                                    PageState.SEARCH_RESULT
                                }

                                typingSearchTerm.isNotNullOrEmpty() -> {
                                    // 2.c. Try to search given search term, thus user is typing
                                    PageState.TYPING
                                }

                                else -> {
                                    // Reached when only a filter is set and there are no results
                                    // to show yet, or the field has focus with no term.
                                    PageState.EMPTY_INPUT
                                }
                            }
                            ) to false

                else -> {
                    // 3. Default state, empty search term, no search or filter action
                    PageState.EMPTY_INPUT to false
                }
            }
        }
    }

    /**
     * shouldShowInHalfPicker is true only for SEARCH_RESULT and SHOW_CATEGORY_FOR_TEMPLATE_PICKER.
     */
    enum class PageState(
        val shouldShowInHalfPicker: Boolean = false,
        private val isSearchResult: Boolean = false,
    ) {
        /**
         * Default screen when user does not enter anything or actively clear search term/filter.
         */
        EMPTY_INPUT(shouldShowInHalfPicker = false, isSearchResult = false),

        /**
         * State when user is still typing text but haven't sent out final requests
         */
        TYPING(shouldShowInHalfPicker = false, isSearchResult = false),

        /**
         * Temporary loading state when user is waiting for backend response
         */
        SEARCHING(shouldShowInHalfPicker = false, isSearchResult = false),

        /**
         * State when backend returns search result, or the collection is not empty
         */
        SEARCH_RESULT(shouldShowInHalfPicker = true, isSearchResult = true),

        /**
         * resolveState only yields this state when it was stored through setSavedPageState and a
         * NavigateCategory action is current.
         */
        SHOW_CATEGORY_FOR_TEMPLATE_PICKER(shouldShowInHalfPicker = true, isSearchResult = true),
    }

    /**
     * Of these actions, this class reads only NavigateCategory, ClearSearchTerm and ClearFilter.
     */
    enum class SearchAction {
        Initial,

        ApplySearch,

        ApplyFilter,

        /**
         * When user only clear search term
         */
        ClearSearchTerm,

        /**
         * When remove filter completely
         */
        ClearFilter,

        /**
         * When user modify existing search term
         */
        Typing,

        NavigateCategory,

        ShowCategoryResult,
    }

    /**
     * Separate groups let a new template search, suggestion fetch or category search cancel only
     * its own earlier work.
     */
    private val disposables = CompositeDisposable()
    private val templateDisposables = CompositeDisposable()
    private val keywordDisposables = CompositeDisposable()
    private val searchDisposables = CompositeDisposable()

    // Channel to signal retry.
    val retrySubject = PublishSubject.create<Unit>()

    /**
     * Set around the category search; combined with templateLoading into hasActiveSearch.
     */
    private val searchLoading = MutableLiveData(false)
    private val templateLoading = MutableLiveData(false)

    /**
     * True while either the category search or the paged template source is loading;
     * distinctUntilChanged keeps repeated equal values from re-triggering pageState.
     */
    val hasActiveSearch = searchLoading.combineLatest(templateLoading)
        .map(AnyTrueMapper())
        .distinctUntilChanged()

    private val isPremiumUser = userIapRepository.isVip

    val phoneStatus = phoneStatusRepository.connectivityLiveData

    /**
     * Term changes gated on phoneStatus through deferUntilTrue; this feeds both suggestion
     * fetching and page-state resolution.
     */
    private val searchTermText = searchTermRepository.termChanges.deferUntilTrue(phoneStatus)

    private val lastError = MutableLiveData<Throwable?>(null)

    private val categories = templateRepository.getTemplateCategories().toLiveData()

    val selectedCategory = MutableLiveData<TemplateCategory?>(null)

    val sizeFilter = MutableLiveData<SizeFilter?>(null)
    val numberOfSlotFilter = MutableLiveData<FrameOption?>(null)

    /**
     * Starts as Initial, so neither clear action blocks the first search.
     */
    private val searchAction = MutableLiveData(SearchAction.Initial)

    val currentSearchAction: LiveData<SearchAction> = searchAction

    fun dispatchAction(action: SearchAction) {
        searchAction.value = action
    }

    /**
     * Returns true when the state changed, and also for a repeated TYPING, so pageState still
     * emits while the user keeps typing.
     */
    private class StateChangedComparator : (PageState?, PageState) -> Boolean {
        override fun invoke(oldState: PageState?, newState: PageState): Boolean {
            if (oldState != newState) {
                return true
            }
            return newState == PageState.TYPING
        }
    }

    fun updateSearchKeyword(keyword: String) {
        // Empty keywords and one equal to the current term are ignored, so the repository never
        // gets a duplicate submit.
        if (keyword != searchTermRepository.termText.value && keyword.isNotEmpty()) {
            searchTermRepository.submitTerm(keyword)
        }
    }

    /**
     * True when either filter is set; read by hasSearchInput.
     */
    val hasFilterActive = sizeFilter.combineLatestNullable(
        numberOfSlotFilter,
    ).map(FilterActiveMapper()).distinctUntilChanged()

    private val recentSearchTerms = searchTermRepository.recentSearches
    private val typingSuggestions = MutableLiveData<List<String>>(emptyList())

    /**
     * Related categories for the current query: every change of term or filter rebuilds the query
     * from the current values, clears any running category search so only the newest result lands,
     * and keeps at most the first 10 categories.
     */
    private val searchCategories: LiveData<List<TemplateCategory>> = MediatorLiveData<List<TemplateCategory>>().apply {
        val categoryObserver = Observer<Any?> {
            if (shouldSearch()) {
                val query = TemplateSearchQuery(
                    searchTermRepository.termText.value,
                    sizeFilter.value,
                    numberOfSlotFilter.value,
                )
                if (query.hasCriteria()) {
                    searchDisposables.clear()
                    templateSearchRepository.searchTemplates(query)
                        .subscribeIoObserveMainSingle()
                        .doOnSubscribe { searchLoading.postValue(true) }
                        .doFinally { searchLoading.postValue(false) }
                        .subscribe({
                            value = it.take(10)
                        }, ErrorLogger)
                        .addTo(searchDisposables)
                }
            }
        }
        addSource(searchTermRepository.termText, categoryObserver)
        addSource(sizeFilter, categoryObserver)
        addSource(numberOfSlotFilter, categoryObserver)
    }

    /**
     * The paged source templateList is attached to, kept so the next swap can detach it.
     */
    private var currentTemplateSource: LoadMoreLiveData<TemplateModel>? = null

    /**
     * The loading flag of the current template source, kept so the next swap can detach it before
     * attaching the new one.
     */
    private var activeTemplateSource: LiveData<Boolean>? = null

    /**
     * Holds the current paged source; a new term or filter replaces it with a fresh one for the
     * new query.
     */
    private val templateSource = MediatorLiveData<LoadMoreLiveData<TemplateModel>>()
        .apply {
            val searchObserver = Observer<Any?> {
                if (shouldSearch()) {
                    val query = TemplateSearchQuery(
                        searchTermRepository.termText.value,
                        sizeFilter.value,
                        numberOfSlotFilter.value,
                    )
                    if (query.hasCriteria()) {
                        templateDisposables.clear()
                        val source = templateSearchRepository.getTemplateLiveData(query)
                        val data = source.showEmptyState()
                        // Set to true at once so the page shows SEARCHING before the new source
                        // reports its own loading flag.
                        templateLoading.value = true
                        // Without removing the old flag, a stale source could still overwrite
                        // templateLoading.
                        activeTemplateSource?.let(this::removeSource)
                        addSource(data, templateLoading::setValue)
                        activeTemplateSource = data
                        value = source
                    }
                }
            }
            addSource(searchTermRepository.termText, searchObserver)
            addSource(sizeFilter, searchObserver)
            addSource(numberOfSlotFilter, searchObserver)
        }

    /**
     * Held in a field so onCleared can remove the same instance that was registered with
     * observeForever.
     */
    private val suggestionObserver = Observer<String> { fetchSuggestions(it) }

    /**
     * observeForever must run on the main thread, so registration is posted there; the scheduled
     * task sits in disposables and is cancelled if the model is cleared first.
     */
    init {
        AndroidSchedulers.mainThread()
            .scheduleDirect {
                searchTermText.observeForever(suggestionObserver)
            }
            .addTo(disposables)
    }

    /**
     * Any of the four inputs re-runs resolvePageState on a computation thread after debounce; the
     * inputs only trigger it, and the values are re-read inside.
     */
    val pageState: LiveData<PageState> =
        mergeDebounced(
            arrayOf(
                phoneStatus,
                searchTermText,
                searchTermRepository.focusRequests,
                hasActiveSearch,
            ),
        )
            .mapOnComputation {
                resolvePageState()
            }
            .filterWithLast(StateChangedComparator())

    private var savedPageState: PageState? = null

    /**
     * Locked because this runs off the main thread while setSavedPageState may write the same
     * field from another thread.
     */
    private fun resolvePageState(): PageState = synchronized(this) {
        resolveState(
            searchAction.value,
            searchTermText.value,
            sizeFilter.value,
            numberOfSlotFilter.value,
            savedPageState,
            hasActiveSearch.value,
            canShowResults(),
            searchTermRepository.isFocusAcquiring,
        ).let { (nextState, shouldClearOldState) ->
            if (shouldClearOldState) {
                // clear state when new state is derived, since the old state is already captured
                savedPageState = null
            }
            nextState
        }
    }

    /**
     * Stores the state to go back to after a NavigateCategory action.
     */
    fun setSavedPageState(pageState: PageState?) {
        synchronized(this) { savedPageState = pageState }
    }

    private fun hasSearchInput(): Boolean =
        searchTermRepository.termText.value.isNotNullOrEmpty() || hasFilterActive.value == true

    /**
     * Results count only with a term or filter set and a template source already created.
     */
    private fun canShowResults(): Boolean = hasSearchInput() && templateSource.value != null

    /**
     * && binds tighter than ||, so searching stops on any ClearSearchTerm, but on ClearFilter only
     * while the page is EMPTY_INPUT or TYPING. Example: ClearFilter while on SEARCH_RESULT still
     * searches.
     */
    private fun shouldSearch(): Boolean {
        return !(
                searchAction.value == SearchAction.ClearSearchTerm || searchAction.value ==
                        SearchAction.ClearFilter &&
                (pageState.value == PageState.EMPTY_INPUT || pageState.value == PageState.TYPING)
                )
    }

    /**
     * Follows whichever paged source templateSource holds, detaching the previous one so only the
     * newest query's pages reach this list.
     */
    private val templateList = MediatorLiveData<List<TemplateModel>>()
        .apply {
            val templatesObserver = { source: LoadMoreLiveData<TemplateModel> ->
                currentTemplateSource?.let(this::removeSource)
                addSource(source, { value = it })
                currentTemplateSource = source
            }
            addSource(templateSource, templatesObserver)
        }

    /**
     * Rebuilt when the template list or premium status changes, so locks update without a new
     * search.
     */
    private val listItems =
        MediatorLiveData<List<TemplateUiModel>>()
            .apply {
                val postTemplateItems = Observer<Any?> {
                    value = buildTemplateItems()
                }
                addSource(templateList, postTemplateItems)
                addSource(isPremiumUser, postTemplateItems)
            }

    private fun buildTemplateItems(): List<TemplateUiModel> {
        val templates = templateList.value ?: return emptyList()
        // Premium is taken as false while the purchase state is still null.
        val isPremium = userIapRepository.isVip.value ?: false
        return templates.map {
            TemplateUiModel(
                it,
                isPremium,
            )
        }
    }

    /**
     * Rebuilt whenever any of its six inputs emits; each rebuild reads every input's current value
     * rather than the one that changed.
     */
    val uiState = MediatorLiveData<TemplateSearchControllerData>()
        .apply {
            val postUiState = Observer<Any?> {
                value = buildUiState()
            }
            addSource(pageState, postUiState)
            addSource(recentSearchTerms, postUiState)
            addSource(categories, postUiState)
            addSource(typingSuggestions, postUiState)
            addSource(searchCategories, postUiState)
            addSource(listItems, postUiState)
        }

    private fun fetchSuggestions(keyword: String) {
        // Cancels any earlier suggestion request so a slower earlier reply cannot overwrite newer
        // suggestions.
        keywordDisposables.clear()
        if (keyword.isEmpty()) {
            typingSuggestions.value = emptyList()
            return
        }

        // At most 5 keywords are requested; the result is posted from the IO thread.
        templateSearchRepository
            .suggestPhotoKeywords(keyword, 5)
            .subscribeIo()
            .subscribe({
                typingSuggestions.postValue(it)
            }, ErrorLogger)
            .also { disposables.add(it) }
            .also { keywordDisposables.add(it) }
    }

    /**
     * Does nothing without a source or while it is already loading, so repeated scroll callbacks
     * do not stack requests.
     */
    fun loadMoreTemplates() {
        val source = templateSource.value ?: return
        if (source.loadingLiveData.value == true) {
            return
        }
        source.loadMore()
    }

    override fun onCleared() {
        // The template, suggestion and category search groups are cleared on their own as well.
        disposables.clear()
        templateDisposables.clear()
        keywordDisposables.clear()
        searchDisposables.clear()
        searchTermText.removeObserver(suggestionObserver)
    }

    /**
     * Picks a factory of TemplateSearchControllerData by page state; a null state is treated as
     * EMPTY_INPUT.
     */
    private fun buildUiState(): TemplateSearchControllerData {
        val currentPageState = pageState.value ?: PageState.EMPTY_INPUT
        return when (currentPageState) {
            PageState.SEARCHING, PageState.SHOW_CATEGORY_FOR_TEMPLATE_PICKER -> {
                TemplateSearchControllerData.forState(currentPageState)
            }

            PageState.TYPING -> {
                // The typed term goes first, then suggestions, capped at 5 items. Example:
                // suggestions a to e with term x give x, a, b, c, d.
                val suggestions = typingSuggestions.value.orEmpty().toMutableList()
                searchTermText.value?.let { suggestions.add(0, it) }
                TemplateSearchControllerData.forTyping(
                    searchSuggestionTerms = suggestions
                        .take(5),
                    categoryList = categories.value.orEmpty(),
                )
            }

            PageState.SEARCH_RESULT -> {
                val searchTerm = searchTermRepository.termText.value
                TemplateSearchControllerData.forTemplateResults(
                    templateSearchResult = listItems.value.orEmpty(),
                    relatedCategories = searchCategories.value.orEmpty(),
                )
            }

            // Shows the last four recent terms in reverse order. Example: t1 to t6 give t6, t5,
            // t4, t3.
            PageState.EMPTY_INPUT -> {
                TemplateSearchControllerData.forRecentSearches(
                    recentSearchTerms = recentSearchTerms.value.orEmpty()
                        .takeLast(4)
                        .reversed(),
                    categoryList = categories.value.orEmpty(),
                )
            }
        }
    }

    /**
     * Shared error handler for the Rx subscriptions: errors are recorded and the subscription ends
     * without a UI change.
     */
    private object ErrorLogger : (Throwable) -> Unit {
        override fun invoke(error: Throwable) {
            recordException(error)
        }
    }

    private class FilterActiveMapper : (
        Pair<
                SizeFilter?,
                FrameOption?,
            >,
    ) -> Boolean {
        override fun invoke(filters: Pair<SizeFilter?, FrameOption?>): Boolean {
            val (sizeFilter, numberOfSlotsFilter) = filters
            return sizeFilter != null || numberOfSlotsFilter != null
        }
    }

    private class AnyTrueMapper : (Pair<Boolean, Boolean>) -> Boolean {
        override fun invoke(values: Pair<Boolean, Boolean>): Boolean {
            return values.first || values.second
        }
    }

    /**
     * A PublishSubject, so only subscribers present at the time of a close signal receive it;
     * nothing is replayed.
     */
    private val closeSignal = PublishSubject.create<Unit>()
    /**
     * Set to false by release and never set back to true here.
     */
    private val active = MutableLiveData(true)

    /**
     * Emits when the search screen is to close.
     */
    fun closeEvents(): Observable<Unit> = closeSignal

    /**
     * True until release.
     */
    fun isActive(): LiveData<Boolean> = active

    /**
     * Back closes the search screen, from any page.
     */
    fun navigateBack() {
        closeSignal.onNext(Unit)
    }

    /**
     * The screen is gone: its term and filters are dropped, so the next search starts empty.
     */
    fun release() {
        // Clears first so the repository term and filters are empty before observers see the
        // inactive flag.
        clearSearch()
        active.value = false
    }

    /**
     * Drops the current term and filters, then notifies retrySubject subscribers.
     */
    fun retry() {
        clearSearch()
        retrySubject.onNext(Unit)
    }

    /**
     * Clearing the term and both filters each notify the search mediators; shouldSearch and
     * query.hasCriteria decide whether a new request follows.
     */
    fun clearSearch() {
        searchTermRepository.clearTerm()
        clearFilters()
    }

    private fun clearFilters() {
        sizeFilter.value = null
        numberOfSlotFilter.value = null
    }
}
