/*
 * Combines three widget presenters and a connectivity stream into one picker state, and routes
 * search-bar input between the feed and the search content. start() starts each widget and wires
 * every subscription to stopSignal; stop() stops the widgets and then completes that signal. The
 * private loading subject is the shared switch: beginSearch sets it true, endSearch sets it false,
 * and both the combined state and the request routing read it. Call start() before expecting state
 * to emit.
 */
package com.garviria.renrenex.editor.templatepicker.domain

import com.garviria.renrenex.content.store.domain.search.template.TemplateSearchViewModel
import com.garviria.renrenex.editor.protocol.EditorMessage
import com.garviria.util.rxutil.gateBy
import com.garviria.util.rxutil.negated
import com.garviria.util.rxutil.observeMainObservable
import com.garviria.util.rxutil.subscribeBy
import io.reactivex.rxkotlin.withLatestFrom
import connectivity.NetworkState
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.CompletableSubject
import template.select.TemplateCollageItem
import app.templates.SingleCategoryUserTemplates

class TemplatePickerStatePresenter(
    val templateFeedWidget: TemplatePickerPresenter,
    val templateSearchWidget: TemplateSearchPresenter,
    val templateSearchBarWidget: TemplateSearchBarPresenter,
    private val phoneStatusRepository: NetworkState,
) : EditorMessage {
    /**
     * Completed in stop() to end every subscription made in start(). A completed subject stays
     * completed, so start() makes a new one.
     */
    private var stopSignal = CompletableSubject.create()
    /**
     * Keeps the latest computed state, so new subscribers to state get it at once and
     * isSearchMode() can read it synchronously. It is never completed, so it keeps its last value
     * after stop().
     */
    private val stateSubject = BehaviorSubject.create<TemplatePickerState>()
    val state: Observable<TemplatePickerState> = stateSubject.hide()

    /**
     * Whether the picker shows the search content instead of the feed.
     */
    private val loading = BehaviorSubject.createDefault(false)

    private fun beginSearch(request: PickTemplateRequest) {
        showLoading()
        templateSearchWidget.handleRequest(request)
    }

    private fun endSearch() {
        loading.onNext(false)
        templateSearchWidget.resetSearch()
    }

    private fun showLoading() {
        loading.onNext(true)
    }

    /**
     * NoInternet, Loading and Feed give false without asking the search widget. Any other state,
     * including no value yet before the first emission, returns whatever
     * templateSearchWidget.onBackPressed() returns.
     */
    fun isSearchMode(): Boolean =
        when (stateSubject.value) {
            TemplatePickerState.NoInternet, TemplatePickerState.Loading, TemplatePickerState.Feed -> false

            else -> templateSearchWidget.onBackPressed()
        }

    fun clear() {
        templateFeedWidget.clearSelection()
        templateSearchWidget.resetTemplateSelection()
    }

    val searchCleared: Observable<Unit>
        get() = templateSearchWidget.showCategories

    /**
     * Each read builds a new merged stream, so two reads give two independent subscriptions.
     */
    val mergedEvents: Observable<ShowVipPopupEvent>
        get() = templateFeedWidget.vipPopupEvents.mergeWith(templateSearchWidget.analyticsEvents)

    val mergedFeedEvents: Observable<TemplateCollageItem>
        get() = templateFeedWidget.selectionResults.mergeWith(templateSearchWidget.selectedTemplates)

    override fun start() {
        stopSignal = CompletableSubject.create()
        templateFeedWidget.start()
        templateSearchWidget.start()
        templateSearchBarWidget.start()

        // Seed initial values so the combined state is emitted right away
        val categories = templateFeedWidget.categories.startWith(emptyList<SingleCategoryUserTemplates>())
        val connectivity = phoneStatusRepository.observeConnectivity()
        val searchStates = templateSearchWidget.searchStates.startWith(TemplateSearchViewModel.PageState.EMPTY_INPUT)

        // combineLatest emits only once every source has a value. loading has a default and
        // categories and searchStates are seeded, so the first state waits only on connectivity.
        // No connection wins over everything, then search mode, then an empty category list. For
        // example, connected, not searching, empty list gives Loading, and Feed once categories
        // arrive; connected, searching, SEARCHING gives Searching.
        Observables.combineLatest(
            loading,
            categories,
            connectivity,
            searchStates,
        ) { inSearch, categoryList, isConnected, pageState ->
            if (!isConnected) {
                TemplatePickerState.NoInternet
            } else if (inSearch) {
                when (pageState) {
                    TemplateSearchViewModel.PageState.EMPTY_INPUT -> TemplatePickerState.SearchEmptyInput
                    TemplateSearchViewModel.PageState.TYPING -> TemplatePickerState.SearchTyping
                    TemplateSearchViewModel.PageState.SEARCHING -> TemplatePickerState.Searching
                    TemplateSearchViewModel.PageState.SEARCH_RESULT -> TemplatePickerState.SearchResult
                    TemplateSearchViewModel.PageState.SHOW_CATEGORY_FOR_TEMPLATE_PICKER -> TemplatePickerState.Category
                }
            } else if (categoryList.isEmpty()) {
                TemplatePickerState.Loading
            } else {
                TemplatePickerState.Feed
            }
        }.subscribeBy(stopSignal) { stateSubject.onNext(it) }

        // Forward selections made in the search content to the feed widget
        templateSearchWidget.currentCategorySelections
            .subscribeBy(stopSignal) { templateFeedWidget.onTemplateSelected(it) }

        // A category picked from the search bar starts a search
        val loadingChanges = loading.hide()
        // Picks pass through gateBy keyed on the negated search flag. An empty optional returns
        // early; otherwise a search begins with only the category set in the request.
        templateSearchBarWidget.observeSelectedTemplate()
            .gateBy(loadingChanges.negated())
            .subscribeBy(stopSignal) { categoryOpt ->
                val category = categoryOpt.valueOrNull ?: return@subscribeBy
                beginSearch(PickTemplateRequest(category, false, null, null, null))
            }

        // withLatestFrom pairs each request with the current search flag, and loading always holds
        // a value, so no request is held back. In search, a valid request forwards its query and
        // an invalid one ends the search. Outside search, a valid request begins a search and an
        // invalid one is dropped.
        templateSearchBarWidget.observeRequests()
            .withLatestFrom(loadingChanges)
            .subscribeBy(stopSignal) { (request, isSearch) ->
                if (isSearch) {
                    if (request.isValid()) {
                        templateSearchWidget.handleQueryRequest(request.toSearchParams())
                    } else {
                        endSearch()
                    }
                } else if (request.isValid()) {
                    beginSearch(request)
                }
            }

        // Ending the search sets loading to false, so the combined state falls back to Feed,
        // Loading or NoInternet depending on the other inputs.
        templateSearchWidget.emptyInputSubject.observeMainObservable()
            .subscribeBy(stopSignal) { endSearch() }
    }

    override fun stop() {
        templateFeedWidget.stop()
        templateSearchWidget.stop()
        templateSearchBarWidget.stop()

        stopSignal.onComplete()
    }
}
