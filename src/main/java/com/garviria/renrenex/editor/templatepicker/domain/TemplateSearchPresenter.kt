/*
 * Drives the template picker's search and category page by turning the search term, size and slot
 * filters, chosen category, drag bar state and connectivity into a page state and into navigation
 * data for the view. start() wires every subscription into one CompositeDisposable and stop()
 * clears them, while the subjects keep their values between the two calls. The public callbacks
 * only push values into those subjects; the reactive chains built in start() react to them. Two
 * paths run side by side: a search path (term plus filters into template live data) and a category
 * path (chosen category into that category's templates), and both publish into the same templates
 * subject.
 */
package com.garviria.renrenex.editor.templatepicker.domain

import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.api.model.TemplateCategory
import com.garviria.renrenex.api.model.TemplateModel
import com.garviria.renrenex.api.repo.template.TemplateSingleCategoryData
import com.garviria.renrenex.api.repo.template.TemplateRepository
import com.garviria.renrenex.content.store.domain.search.SearchTermRepository
import com.garviria.renrenex.content.store.domain.search.template.TemplateSearchViewModel
import com.garviria.renrenex.content.store.domain.search.template.TemplateSearchViewModel.PageState.EMPTY_INPUT
import com.garviria.renrenex.content.store.domain.search.template.TemplateSearchViewModel.PageState.SEARCHING
import com.garviria.renrenex.content.store.domain.search.template.TemplateSearchViewModel.PageState.SEARCH_RESULT
import com.garviria.renrenex.content.store.domain.search.template.TemplateSearchViewModel.PageState.SHOW_CATEGORY_FOR_TEMPLATE_PICKER
import com.garviria.renrenex.content.store.domain.search.template.TemplateSearchViewModel.PageState.TYPING
import com.garviria.renrenex.content.store.repository.ImageSearchRepository
import com.garviria.renrenex.content.store.view.search.template.TemplateSearchControllerData
import com.garviria.renrenex.content.template.domain.FrameOption
import com.garviria.renrenex.content.template.domain.SizeFilter
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.util.ServiceLocator
import com.garviria.util.android.livedata.LoadMoreLiveData
import com.garviria.util.android.livedata.toObservable
import com.garviria.util.rxutil.Opt
import com.garviria.util.rxutil.combineToPair
import com.garviria.util.rxutil.gatedBy
import com.garviria.util.rxutil.mapNotNull
import com.garviria.util.rxutil.mapToUnit
import com.garviria.util.rxutil.refreshOn
import com.garviria.util.rxutil.subscribeIoObservable
import com.garviria.util.rxutil.subscribeIoObserveIoObservable
import com.garviria.util.rxutil.subscribeIoSingle
import com.garviria.widget.view.dragbar.DragState
import connectivity.NetworkState
import presenter.Presenter
import rxextensions.shareLatest
import app.template.TemplateCategoryEntry
import a9.loadFirstCollage
import template.select.TemplateCollageItem
import template.select.TemplateClickEvent
import template.select.TemplateSearchQuery
import template.select.TemplateSelection
import app.templates.TemplateUiModel
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.withLatestFrom
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

/**
 * Gets its inputs from the search bar presenter and several repositories, and does nothing
 * reactive until start() is called; its public streams and callbacks can be used before that.
 */
class TemplateSearchPresenter(
    val searchBarWidget: TemplateSearchBarPresenter,
    private val templateRepository: TemplateRepository,
    private val templateSearchRepository: ImageSearchRepository,
    private val searchTermRepository: SearchTermRepository,
    userIapRepository: PurchaseRepository,
    phoneStatusRepository: NetworkState
) : Presenter {

    /**
     * Looked up once when the presenter is built, so the ServiceLocator must already hold an
     * AnalyticsEvents; it is used only by trackPickerOpened.
     */
    private val analytics = ServiceLocator.get(AnalyticsEvents::class.java)

    /**
     * The plain PublishSubjects below do not replay, so a value pushed while nothing is subscribed
     * (for example before start) is lost.
     */
    private val navigationSubject = PublishSubject.create<TemplateSearchControllerData>()
    private val templatesSubject = PublishSubject.create<List<TemplateModel>>()
    private val searchingSubject = PublishSubject.create<Boolean>()
    private val categoriesSubject = PublishSubject.create<List<TemplateCategory>>()
    private val keywordsSubject = PublishSubject.create<List<String>>()
    private val searchResultSubject = PublishSubject.create<Unit>()
    private val categorySelectionSubject = PublishSubject.create<TemplateCategory>()
    /**
     * Starts as Collapsed so the withLatestFrom(dragBarStates) chains and trackPickerOpened always
     * have a drag state to read.
     */
    private val dragBarStateSubject = BehaviorSubject.createDefault<DragState>(DragState.Collapsed)
    val dragBarStates: Observable<DragState> = dragBarStateSubject.hide()
    /**
     * Has no default, so getCurrentSelection returns null until the first template click or
     * resetTemplateSelection.
     */
    private val selectionSubject = BehaviorSubject.create<TemplateSelection>()
    private val selections: Observable<TemplateSelection> = selectionSubject.hide()

    /**
     * EMPTY selections are skipped; switchMapMaybe drops a pending collage load when a newer
     * selection arrives, and a failed load becomes an empty Maybe so one error does not end the
     * stream.
     */
    val selectedTemplates: Observable<TemplateCollageItem> = selections
        .filter { it != TemplateSelection.EMPTY }
        .switchMapMaybe { templateSelection ->
            templateRepository.loadFirstCollage(templateSelection)
                .onErrorResumeNext(Maybe.empty<TemplateCollageItem>())
        }
        .shareLatest()

    /**
     * Fired on back press, on clear, on collapse outside the category page, and when a saved
     * EMPTY_INPUT state is restored.
     */
    val emptyInputSubject = PublishSubject.create<Unit>()
    /**
     * Has no default, so handleBackPress returns false and isShowingCategory is false until the
     * first page state is computed in start().
     */
    private val stateSubject = BehaviorSubject.create<TemplateSearchViewModel.PageState>()

    /**
     * CompositeDisposable.clear() in stop() disposes the chains but leaves the container usable,
     * so start() can be called again on the same instance.
     */
    private var disposables = CompositeDisposable()
    /**
     * Set by the search chain and the category chain respectively; the cancel methods check
     * isInitialized because neither is set until a search or category load has run.
     */
    private lateinit var searchingQuery: LoadMoreLiveData<TemplateModel>
    private lateinit var categoryQuery: TemplateSingleCategoryData

    /**
     * Defaults to false so the page-state combineLatest in start() can emit before any load
     * begins.
     */
    private val loadingSubject = BehaviorSubject.createDefault(false)

    // Page state to restore when the category page is closed
    private var stateBeforeSearch: TemplateSearchViewModel.PageState? = null

    private val vipStatus = userIapRepository.subscriptionChanges

    /**
     * share() lets the several chains that use connectivity reuse one upstream subscription.
     */
    private val phoneStatus = phoneStatusRepository.observeConnectivity().share()

    /**
     * Term changes passed through gatedBy with the connectivity stream; used for the typing action
     * and the page state.
     */
    private val searchTerms = searchTermRepository.termChanges
        .toObservable()
        .gatedBy(phoneStatus)

    private val errorSubject = PublishSubject.create<Throwable>()

    /**
     * An empty Opt means no filter; the defaults let the query combineLatest in start() emit
     * straight away.
     */
    private val sizeFilterSubject = BehaviorSubject.createDefault(Opt<SizeFilter>())
    private val slotNumberFilterSubject = BehaviorSubject.createDefault(Opt<FrameOption>())
    private val actionSubject =
        BehaviorSubject.createDefault<TemplateSearchViewModel.SearchAction>(TemplateSearchViewModel.SearchAction.Initial)
    private val actions = actionSubject.hide()

    private val showCategorySubject = PublishSubject.create<Unit>()
    val showCategories: Observable<Unit> = showCategorySubject.hide()

    /**
     * Receives a selection with an empty template id when the user backs out of a SEE_ALL category
     * page.
     */
    private val currentCategorySelectionSubject = BehaviorSubject.create<TemplateSelection>()
    val currentCategorySelections: Observable<TemplateSelection> = currentCategorySelectionSubject.hide()

    /**
     * A BehaviorSubject, so a new subscriber gets the most recent VIP popup event.
     */
    private val analyticsSubject = BehaviorSubject.create<ShowVipPopupEvent>()
    val analyticsEvents: Observable<ShowVipPopupEvent> = analyticsSubject.hide()

    private val hasFilters = sizeFilterSubject.combineToPair(slotNumberFilterSubject)
        .map { (sizeFilter, slotNumberFilter) -> sizeFilter.isPresent() || slotNumberFilter.isPresent() }
        .distinctUntilChanged()

    private val keywords = searchTermRepository.recentSearches
        .toObservable()

    /**
     * Pairing with selections (started with EMPTY) re-emits the current list on every selection
     * change while dropping the selection itself; withLatestFrom means nothing comes out until the
     * search bar has emitted a selected template once, and the id falls back to "" when that
     * template's value is null.
     */
    val searchResultPairs: Observable<Pair<List<TemplateUiModel>, String>> = buildSearchItems()
        .combineToPair(selections.startWith(TemplateSelection.EMPTY))
        .withLatestFrom(searchBarWidget.observeSelectedTemplate())
        .map { (itemsWithSelection, category) -> itemsWithSelection.first to (category.value?.id ?: "") }

    /**
     * The refreshOn(searchResultSubject) trigger is fired by applyState when a saved SEARCH_RESULT
     * state is restored.
     */
    private fun buildSearchItems(): Observable<List<TemplateUiModel>> {
        return combineTemplatesWithVip(templatesSubject, vipStatus)
            .refreshOn(searchResultSubject)
    }

    /**
     * Filters win over everything else; with no filters and no category the search bar gets focus,
     * and a request with only a category does nothing here.
     */
    fun handleRequest(request: PickTemplateRequest) {
        if (request.hasFilters()) {
            applySearchFilters(request.canvasSizeFilter, request.photoNumberFilter)
        } else if (!request.hasCategory()) {
            expandSearchBar()
        }
    }

    /**
     * Nothing is emitted when the search bar has no selected template.
     */
    private fun selectCurrentCategory() {
        searchBarWidget.getSelectedTemplate()?.id
            ?.let { TemplateSelection(it, "") }
            ?.let { currentCategorySelectionSubject.onNext(it) }
    }

    override fun start() {
        // The term starts as "" so a query exists before any typing. applyQueryRequest may swallow
        // a query and push a slot filter, which makes combineLatest emit again with that filter.
        // throttleLast(50 ms) merges bursts such as the two filter pushes in applySearchFilters
        // into one query, and distinctUntilChanged relies on TemplateSearchQuery equality.
        val searchStates = Observables.combineLatest(
            searchTermRepository.termText
                .toObservable()
                .startWith(""),
            sizeFilterSubject,
            slotNumberFilterSubject
        ) { term, sizeFilter, slotNumberFilter ->
            TemplateSearchQuery(term, sizeFilter.value, slotNumberFilter.value)
        }
            .applyQueryRequest()
            .throttleLast(50, TimeUnit.MILLISECONDS)
            .distinctUntilChanged()
            .share()

        // Shared so the three focus chains below see the same deduplicated focus changes.
        val focusRequests = searchTermRepository.focusRequests
            .toObservable()
            .distinctUntilChanged()
            .share()

        // A focus gain or a search bar dismiss asks the view to show categories, but only while
        // the drag bar is collapsed.
        focusRequests
            .filter { it }
            .mapToUnit()
            .mergeWith(searchBarWidget.observeDismiss())
            .withLatestFrom(dragBarStates)
            .filter { (_, dragState) -> dragState == DragState.Collapsed }
            .subscribe {
                showCategorySubject.onNext(Unit)
            }
            .addTo(disposables)

        dragBarStates
            .filter { it == DragState.Collapsed }
            .subscribe {
                searchBarWidget.setSearchFocus(false)
            }.addTo(disposables)

        // withLatestFrom(stateSubject) drops collapses that happen before the first page state
        // exists; on the category page a collapse keeps its state.
        dragBarStates
            .filter { it == DragState.Collapsed }
            .withLatestFrom(stateSubject)
            .filter { (_, pageState) -> pageState != SHOW_CATEGORY_FOR_TEMPLATE_PICKER }
            .subscribe {
                emptyInputSubject.onNext(Unit)
            }.addTo(disposables)

        // Each focus gain starts the term stream again from "", so the action first becomes
        // Initial and then Typing for each non-empty term; the picker-opened event is tracked for
        // every term emitted, not once per focus.
        focusRequests
            .filter { it }
            .flatMap {
                searchTerms.startWith("")
            }
            .subscribe { term ->
                val action = if (term.isNullOrEmpty()) {
                    TemplateSearchViewModel.SearchAction.Initial
                } else {
                    TemplateSearchViewModel.SearchAction.Typing
                }

                trackPickerOpened()
                actionSubject.onNext(action)
            }
            .addTo(disposables)

        // Only queries with criteria are searched. Loading is raised before the connectivity gate,
        // the live data is kept for cancelSearchQuery, and switchMap stops listening to an older
        // query's results once a newer query arrives. An error publishes an empty list and clears
        // loading, just as a normal result does.
        searchStates
            .filter { it.hasCriteria() }
            .doOnNext { loadingSubject.onNext(true) }
            .gatedBy(phoneStatus)
            .map { searchQuery -> templateSearchRepository.getTemplateLiveData(searchQuery) }
            .doOnNext { searchingQuery = it }
            .switchMap { it.toObservable() }
            .doOnError {
                templatesSubject.onNext(emptyList())
                searchingSubject.onNext(true)
                loadingSubject.onNext(false)
            }
            .doOnNext {
                templatesSubject.onNext(it)
                searchingSubject.onNext(true)
                loadingSubject.onNext(false)
            }
            .doFinally {
                loadingSubject.onNext(false)
            }.subscribeIoObservable()
            .subscribe()
            .addTo(disposables)

        // Categories come both from the search bar and from onCategorySelected. Every batch of
        // templates sets the action to ShowCategoryResult, which makes combine choose the category
        // page.
        searchBarWidget.observeSelectedTemplate()
            .mapNotNull { it.value }
            .mergeWith(categorySelectionSubject)
            .doOnNext {
                loadingSubject.onNext(true)
            }
            .map { category -> templateRepository.getCategoryTemplates(category.id) }
            .subscribeIoObservable()
            .doOnNext { categoryQuery = it }
            .flatMap { it.singleCategoryLoadMoreLiveData.toObservable() }
            .subscribeIoObservable()
            .doFinally {
                loadingSubject.onNext(false)
            }
            .subscribe { templates ->
                loadingSubject.onNext(false)
                templatesSubject.onNext(templates)
                searchingSubject.onNext(true)
                actionSubject.onNext(TemplateSearchViewModel.SearchAction.ShowCategoryResult)
            }
            .addTo(disposables)

        // Drag bar changes and connectivity changes carry no data here; they only force the page
        // state to be recomputed with unchanged inputs.
        val renderTrigger = dragBarStates.mapToUnit()

        // Every input except the search bar's selected template has a start or default value, so
        // the state first emits once that stream emits.
        Observables.combineLatest(
            actions,
            searchTerms.startWith(""),
            searchStates,
            searchBarWidget.observeSelectedTemplate(),
            focusRequests.startWith(false),
            loadingSubject,
            searchingSubject.startWith(false),
            renderTrigger.mergeWith(phoneStatus.mapToUnit())
        ) { action, typingTerm, searchQuery, category, isFocusOnSearch, isSearching, hasSearchResult, _ ->
            val (pageState, isRecoveredState) = combine(
                action,
                typingTerm,
                searchQuery.size,
                searchQuery.numberOfPhoto,
                stateBeforeSearch,
                category.value,
                isSearching,
                hasSearchResult,
                isFocusOnSearch
            )
            // Must run before stateSubject.onNext, because applyState reads stateSubject.value as
            // the previous state to detect entry into the category page.
            applyState(isRecoveredState, pageState)
            pageState
        }
            .subscribe { d ->
                stateSubject.onNext(d)
            }
            .addTo(disposables)

        // keywordsSubject and templatesSubject have no start value, so this chain stays silent
        // until the seed emissions at the end of start().
        Observables.combineLatest(
            stateSubject,
            keywords.startWith(emptyList<String>()),
            keywordsSubject,
            searchTermRepository.termChanges.toObservable().startWith(""),
            templateRepository.getTemplateCategories().toObservable(),
            combineTemplatesWithVip(templatesSubject, vipStatus),
            categoriesSubject.startWith(emptyList<TemplateCategory>())
        ) { pageState, recentSearches, suggestions, typingTerm, categories, templates, searchedCategories ->
            SearchResultCombiner.apply(
                pageState,
                recentSearches,
                suggestions,
                typingTerm,
                categories,
                templates,
                searchedCategories
            )
        }
            .subscribe {
                navigationSubject.onNext(it)
            }
            .addTo(disposables)

        // Asks for up to 5 suggestions per term change; switchMapSingle drops the answer for a
        // term that has already been replaced.
        searchTermRepository.termChanges.toObservable()
            .switchMapSingle { keyword ->
                templateSearchRepository.suggestPhotoKeywords(keyword, 5)
                    .subscribeIoSingle()
            }
            .subscribeIoObserveIoObservable()
            .subscribe { keywordsSubject.onNext(it) }.addTo(disposables)

        searchBarWidget.observeSearchAction()
            .subscribe {
                actionSubject.onNext(it)
            }.addTo(disposables)

        searchBarWidget.observeClearSearch()
            .subscribe {
                emptyInputSubject.onNext(Unit)
            }.addTo(disposables)

        // Placed last so the chains above are already subscribed to these PublishSubjects; the
        // seeds let the navigation combineLatest produce its first value.
        templatesSubject.onNext(emptyList())
        keywordsSubject.onNext(listOf())
    }

    /**
     * The subjects keep their values, so the last page state, filters and selection survive into
     * the next start().
     */
    override fun stop() {
        disposables.clear()
        searchTermRepository.clearTerm()
    }

    /**
     * Calls loadMore on the most recent search live data, and does nothing if no search has run.
     */
    fun cancelSearchQuery() {
        if (::searchingQuery.isInitialized) {
            searchingQuery.loadMore()
        }
    }

    fun cancelCategoryQuery() {
        if (::categoryQuery.isInitialized) {
            categoryQuery.singleCategoryLoadMoreLiveData.loadMore()
        }
    }

    fun onSearchAction(action: TemplateSearchViewModel.SearchAction) {
        actionSubject.onNext(action)
    }

    fun onCategorySelected(category: TemplateCategory) {
        categorySelectionSubject.onNext(category)
    }

    /**
     * Ignores empty keywords and the term that is already current, so no duplicate search is
     * submitted.
     */
    fun onKeywordSubmitted(keyword: String) {
        if (keyword != searchTermRepository.termText.value && keyword.isNotEmpty()) {
            searchTermRepository.submitTerm(keyword)
        }
    }

    /**
     * A term is submitted only when it differs from the current one. A missing photo count falls
     * back to the search bar's frame option, while a null size is applied as given and so clears
     * the size filter.
     */
    fun handleQueryRequest(request: TemplateSearchQuery) {
        request.searchTerm
            ?.let {
                if (it != searchTermRepository.termText.value) {
                    searchTermRepository.submitTerm(it)
                }
            }

        val filter = request.numberOfPhoto ?: searchBarWidget.frameOptionState.value?.value
        applySearchFilters(request.size, filter)
    }

    fun setDragBarState(dragBarState: DragState) {
        dragBarStateSubject.onNext(dragBarState)
    }

    /**
     * Clears filters, results, loading and the search bar selection, and sets EMPTY_INPUT
     * directly. The Initial action comes last, so the next recomputed state can still replace
     * EMPTY_INPUT.
     */
    fun resetSearch() {
        sizeFilterSubject.onNext(Opt())
        slotNumberFilterSubject.onNext(Opt())
        stateSubject.onNext(EMPTY_INPUT)
        templatesSubject.onNext(emptyList())
        searchingSubject.onNext(false)
        categoriesSubject.onNext(emptyList())
        loadingSubject.onNext(false)
        searchBarWidget.resetSelection()
        searchTermRepository.clearTerm()
        actionSubject.onNext(TemplateSearchViewModel.SearchAction.Initial)
    }

    fun resetTemplateSelection() {
        selectionSubject.onNext(TemplateSelection.EMPTY)
    }

    fun getCurrentSelection(): TemplateSelection? {
        return selectionSubject.value
    }

    /**
     * Example: in SEARCH_RESULT the user picks a category, combine returns
     * SHOW_CATEGORY_FOR_TEMPLATE_PICKER, and SEARCH_RESULT is saved. When combine later reports a
     * recovered state, searchResultSubject fires to re-emit the result list, and the saved state
     * and search bar selection are cleared.
     */
    private fun applyState(
        isRecoveredState: Boolean,
        newState: TemplateSearchViewModel.PageState
    ) {
        if (isRecoveredState) {
            when (stateBeforeSearch) {
                SEARCH_RESULT -> {
                    searchResultSubject.onNext(Unit)
                }
                EMPTY_INPUT -> {
                    emptyInputSubject.onNext(Unit)
                }
                else -> {}
            }
            stateBeforeSearch = null
            searchBarWidget.setSelection(null)
        } else if ((newState == SHOW_CATEGORY_FOR_TEMPLATE_PICKER) && (stateSubject.value != SHOW_CATEGORY_FOR_TEMPLATE_PICKER)) {
            stateBeforeSearch = stateSubject.value
        }
    }

    /**
     * Returns false only when there is no state yet, or on the category page when the search bar
     * has no selected category entry; in every other case the press is consumed.
     */
    fun handleBackPress(): Boolean {
        val currentState = stateSubject.value ?: return false
        when (currentState) {
            SEARCHING, EMPTY_INPUT, TYPING, SEARCH_RESULT -> {
                emptyInputSubject.onNext(Unit)
                return true
            }
            SHOW_CATEGORY_FOR_TEMPLATE_PICKER -> {
                // All three entries show categories again; CATEGORY_LIST and SEE_ALL also reset
                // the input, SEE_ALL re-selects the current category, and SEARCH drops the
                // selection and returns to the Initial action.
                when (searchBarWidget.getSelectedCategory() ?: return false) {
                    TemplateCategoryEntry.CATEGORY_LIST -> {
                        showCategorySubject.onNext(Unit)
                        emptyInputSubject.onNext(Unit)
                        return true
                    }
                    TemplateCategoryEntry.SEE_ALL -> {
                        showCategorySubject.onNext(Unit)
                        emptyInputSubject.onNext(Unit)
                        selectCurrentCategory()
                        return true
                    }
                    TemplateCategoryEntry.SEARCH -> {
                        showCategorySubject.onNext(Unit)
                        searchBarWidget.setSelection(null)
                        actionSubject.onNext(TemplateSearchViewModel.SearchAction.Initial)
                        return true
                    }
                    else -> {}
                }
                return true
            }
            else -> return true
        }
    }

    // Drops a query when the search bar already has a slot number filter, pushing that filter instead
    private fun Observable<TemplateSearchQuery>.applyQueryRequest(): Observable<TemplateSearchQuery> {
        // Queries without criteria or with an explicit photo count pass unchanged. Otherwise, when
        // the search bar has a frame option, the query is dropped and the option is pushed as the
        // slot filter, so combineLatest rebuilds the query with numberOfPhoto set and that query
        // passes on the next round.
        return mapNotNull { request ->
            if (!request.hasCriteria()) return@mapNotNull request

            if (request.numberOfPhoto != null) return@mapNotNull request

            val frame = searchBarWidget.frameOptionState.value ?: Opt()

            if (frame.isPresent()) {
                slotNumberFilterSubject.onNext(frame)
                null
            } else {
                request
            }
        }
    }

    /**
     * vip starts as false so templates show before the subscription status is known; every model
     * in one list gets the same vip flag, and the list is rebuilt whenever either input changes.
     */
    private fun combineTemplatesWithVip(
        templates: PublishSubject<List<TemplateModel>>,
        isVip: Observable<Boolean>
    ): Observable<List<TemplateUiModel>> {
        return templates.hide()
            .combineToPair(isVip.startWith(false))
            .map { (templateModels, vip) -> templateModels.map { TemplateUiModel(it, vip) } }
    }

    /**
     * A null argument becomes an empty Opt and so clears that filter.
     */
    private fun applySearchFilters(
        initialSizeFilter: SizeFilter?,
        initialSlotNumberFilter: FrameOption?
    ) {
        sizeFilterSubject.onNext(Opt(initialSizeFilter))
        slotNumberFilterSubject.onNext(Opt(initialSlotNumberFilter))
    }

    private fun expandSearchBar() {
        searchBarWidget.setSearchFocus(true)
    }

    /**
     * Logs nothing for drag states other than Expanded and Collapsed.
     */
    private fun trackPickerOpened() {
        if (this.dragBarStateSubject.value == DragState.Expanded) {
            this.analytics.tapCreateMenuButton("full picker")
        } else if (this.dragBarStateSubject.value == DragState.Collapsed) {
            this.analytics.tapCreateMenuButton("half picker")
        }
    }

    /**
     * A VIP template only emits a popup event and leaves the current selection unchanged; any
     * other click becomes the new selection, which selectedTemplates then loads.
     */
    fun onTemplateClicked(clickEvent: TemplateClickEvent) {
        if (clickEvent.isVipTemplate) {
            val vipPopupEvent = ShowVipPopupEvent(
                EntryPoint.TemplatePicker,
                clickEvent.templateId
            )
            analyticsSubject.onNext(vipPopupEvent)
            return
        }
        selectionSubject.onNext(
            TemplateSelection(
                clickEvent.categoryId,
                clickEvent.templateId,
                clickEvent
            )
        )
    }

    fun onBackPressed() = handleBackPress()

    /**
     * Reads the cached state, so it is false before start() has produced a state.
     */
    val isShowingCategory: Boolean
        get() = stateSubject.value == SHOW_CATEGORY_FOR_TEMPLATE_PICKER

    val navigationEvents: Observable<TemplateSearchControllerData>
        get() = navigationSubject.hide()

    val searchStates: Observable<TemplateSearchViewModel.PageState>
        get() = stateSubject.hide()

    /**
     * Unlike onKeywordSubmitted, submits every term, including empty and repeated ones.
     */
    fun onSearchTermChanged(term: String) {
        searchTermRepository.submitTerm(term)
    }

    companion object {

        /**
         * Returns the page state and whether it is a recovered one. The category page always
         * reports false; every other case comes from resolveState. Example: a ShowCategoryResult
         * action gives (SHOW_CATEGORY_FOR_TEMPLATE_PICKER, false) even when no category is set.
         */
        fun combine(
            searchAction: TemplateSearchViewModel.SearchAction?,
            typingSearchTerm: String?,
            sizeFilter: SizeFilter?,
            numberOfSlotFilter: FrameOption?,
            pageStateBeforeOpenCategoryList: TemplateSearchViewModel.PageState?,
            selectingCategory: TemplateCategory?,
            isSearching: Boolean?,
            hasSearchResult: Boolean,
            isFocusOnSearch: Boolean
        ): Pair<TemplateSearchViewModel.PageState, Boolean> {
            val state = if (shouldShowCategory(searchAction, selectingCategory)) {
                SHOW_CATEGORY_FOR_TEMPLATE_PICKER to false
            } else {
                TemplateSearchViewModel.resolveState(
                    searchAction,
                    typingSearchTerm,
                    sizeFilter,
                    numberOfSlotFilter,
                    pageStateBeforeOpenCategoryList,
                    isSearching,
                    hasSearchResult,
                    isFocusOnSearch
                )
            }
            return state
        }

        /**
         * Order matters: NavigateCategory is checked first, so it keeps the category page closed
         * even while a category is selected.
         */
        private fun shouldShowCategory(
            searchAction: TemplateSearchViewModel.SearchAction?,
            selectingCategory: TemplateCategory?
        ): Boolean {
            return when {
                searchAction == TemplateSearchViewModel.SearchAction.NavigateCategory -> {
                    false
                }
                searchAction == TemplateSearchViewModel.SearchAction.ShowCategoryResult -> {
                    true
                }
                selectingCategory != null -> {
                    true
                }
                else -> {
                    false
                }
            }
        }
    }
}
