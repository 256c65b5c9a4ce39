/*
 * Holds the reactive state behind a template picker's search bar: filter options, the chosen
 * category, search actions, drag bar position and one-off signals live in Rx subjects. The view
 * pushes input through the set, send, apply and clear methods and reads derived streams through
 * the observe methods. Requests, template loading, dismissal and search submission do nothing
 * while the network reports disconnected. The cached template fetch runs on the first load, and
 * stop clears the subscriptions made in loadTemplates.
 */
package com.garviria.renrenex.editor.templatepicker.domain

import androidx.lifecycle.LiveData
import collage.CollageScrap
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.api.model.TemplateCategory
import com.garviria.renrenex.api.repo.template.TemplateRepository
import com.garviria.renrenex.content.store.domain.search.SearchTermRepository
import com.garviria.renrenex.content.store.domain.search.template.TemplateSearchViewModel.SearchAction
import com.garviria.renrenex.content.template.domain.FrameOption
import com.garviria.renrenex.content.template.domain.SizeFilter
import com.garviria.util.ServiceLocator
import com.garviria.util.android.livedata.map2
import com.garviria.util.android.livedata.toObservable
import com.garviria.util.removeEmojis
import com.garviria.util.rxutil.Opt
import com.garviria.widget.view.dragbar.DragState
import connectivity.NetworkState
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function3
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import app.template.TemplateCategoryEntry
import app.template.TemplateCategorySelection

/**
 * The photo count given at construction is used only to seed pendingFrameOption, which
 * consumePendingFrame hands out once.
 */
class TemplateSearchBarPresenter(
    templateRepository: TemplateRepository,
    private val searchTermRepository: SearchTermRepository,
    val phoneStatusRepository: NetworkState,
    numberOfPhotosInCollageWhenPickerOpened: Int,
) : CollageScrap {
    /**
     * Resolved once when the presenter is built, so AnalyticsEvents must be obtainable from
     * ServiceLocator by then.
     */
    private val analytics: AnalyticsEvents = ServiceLocator.get(AnalyticsEvents::class.java)

    // --------------------------------------------------------------------
    // Templates
    // --------------------------------------------------------------------
    val templates: Single<List<TemplateCategory>> = templateRepository.getTemplateCategories()
            .cache()

    /**
     * True whenever the edited term has at least one character; a term of only spaces still counts
     * as non-empty.
     */
    val searchEnabled: LiveData<Boolean> = searchTermRepository.termChanges
            .map2(IsNonEmptyPredicate)

    // --------------------------------------------------------------------
    // Option Slot Filters
    // --------------------------------------------------------------------
    val sizeOptionState: BehaviorSubject<Opt<SizeFilter>> = BehaviorSubject.createDefault(Opt<SizeFilter>())
    /**
     * Both filter subjects start with an empty Opt so pickerState can combine and emit as soon as
     * it is subscribed.
     */
    val frameOptionState: BehaviorSubject<Opt<FrameOption>> = BehaviorSubject.createDefault(Opt<FrameOption>())


    // --------------------------------------------------------------------
    // Selection State
    // --------------------------------------------------------------------
    private val selectionState = BehaviorSubject.createDefault<Opt<TemplateCategorySelection>>(Opt())

    /**
     * Keeps only the category of the selection and drops its entry; subscribers get the current
     * value at once, an empty Opt before any selection.
     */
    private val selectedTemplateState: Observable<Opt<TemplateCategory>> = selectionState.hide()
            .map(SelectedTemplateMapper)





    // --------------------------------------------------------------------
    // PickTemplateRequest
    // --------------------------------------------------------------------
    private val requestSubject = PublishSubject.create<PickTemplateRequest>()

    // --------------------------------------------------------------------
    // Search
    // --------------------------------------------------------------------
    private val searchActionState =
            BehaviorSubject.createDefault<SearchAction>(SearchAction.Initial)
    /**
     * New subscribers receive the latest action, or SearchAction.Initial if none was sent.
     */
    private val searchActions: Observable<SearchAction> = searchActionState.hide()

    // --------------------------------------------------------------------
    // Signals
    // --------------------------------------------------------------------
    private val clearSearchSubject = PublishSubject.create<Unit>()
    /**
     * Fires each time dismissPicker runs while connected.
     */
    private val clearSearchSignal = clearSearchSubject.hide()

    private val dismissSubject = PublishSubject.create<Unit>()
    /**
     * Fires each time notifyClearSearch is called.
     */
    private val dismissSignal = dismissSubject.hide()

    // --------------------------------------------------------------------
    // Drag Bar state
    // --------------------------------------------------------------------
    private val dragBarStateSubject = BehaviorSubject.createDefault<DragState>(DragState.Collapsed)


    // --------------------------------------------------------------------
    // Pending frame option
    // --------------------------------------------------------------------

    private var pendingFrameOption: FrameOption? = FrameOption.fromPhotoCount(numberOfPhotosInCollageWhenPickerOpened)


    // --------------------------------------------------------------------
    // UI State
    // --------------------------------------------------------------------
    private val pickerState: Observable<TemplateSizeSlotOptions> = run {
        // Emits whenever any of the three inputs changes; because all three have defaults, the
        // first value arrives on subscribe with show false, since the drag bar starts Collapsed.
        Observable.combineLatest(
                sizeOptionState,
                frameOptionState,
                dragBarStateSubject.hide(),
                PickerStateCombiner()
        )
    }

    // --------------------------------------------------------------------
    // Events
    // --------------------------------------------------------------------
    private val eventSubject = PublishSubject.create<TemplateLoadState>()
    /**
     * Backed by a PublishSubject, so a Loaded or Delayed event sent before a view subscribes is
     * not replayed to it.
     */
    private val events: Observable<TemplateLoadState> = eventSubject.hide()

    // --------------------------------------------------------------------
    // Disposable Container
    // --------------------------------------------------------------------
    private val disposables = CompositeDisposable()


    fun observeClearSearch(): Observable<Unit> {
        return clearSearchSignal
    }

    fun observeDismiss(): Observable<Unit> {
        return dismissSignal
    }

    fun observeSearchActive(): Observable<Boolean> {
        return searchTermRepository.focusRequests.toObservable()
    }

    fun observeRequests(): Observable<PickTemplateRequest> {
        // Requests sent before a subscriber attaches are lost, and offline requests never reach
        // this subject.
        return requestSubject.share()
    }

    fun observeSearchAction(): Observable<SearchAction> {
        return searchActions
    }

    fun observeSearchTerm(): Observable<String> {
        return searchTermRepository.termText.toObservable()
    }

    fun sendSearchAction(action: SearchAction) {
        searchActionState.onNext(action)
    }

    fun observeState(): Observable<TemplateSizeSlotOptions> {
        return pickerState
    }

    fun observeSelectedTemplate(): Observable<Opt<TemplateCategory>> {
        return selectedTemplateState
    }

    fun observeEvents(): Observable<TemplateLoadState> {
        return events
    }

    /**
     * Reads termText, not termChanges, which setSearchText and clearSearchText write.
     */
    fun getSearchTerm(): String? {
        return searchTermRepository.termText.value
    }

    fun getSelectedTemplate(): TemplateCategory? {
        // Null before any selection, after resetSelection, or after setSelection(null).
        return selectionState.value?.valueOrNull?.category
    }

    fun getSelectedCategory(): TemplateCategoryEntry? {
        return selectionState.value?.valueOrNull?.entry
    }


    fun requestTemplates(request: PickTemplateRequest) {
        // Offline requests are dropped silently; nothing queues or retries them.
        if (phoneStatusRepository.isConnected().not()) return
        requestSubject.onNext(request)
    }

    /**
     * Emptying both filters makes pickerState emit show false whatever the drag bar state.
     */
    fun resetSelection() {
        selectionState.onNext(Opt())
        sizeOptionState.onNext(Opt())
        frameOptionState.onNext(Opt())
    }

    fun setSelection(selection: TemplateCategorySelection?) {
        selection?.let {
            // Maps where the category was opened from onto the analytics page label; any entry
            // other than SEARCH or CATEGORY_LIST is reported as the full picker.
            val pageName = when (it.entry) {
                TemplateCategoryEntry.SEARCH -> {
                    "search page"
                }
                TemplateCategoryEntry.CATEGORY_LIST -> {
                    "categories list"
                }
                else -> "full picker"
            }

            val templateName = "regular category"
            // Emojis are stripped from the category name before it is logged.
            val categoryId = it.category.name
            analytics.openTemplateCategory(
                    templateName, categoryId.removeEmojis(), pageName
            )
        }
        // Runs for null too, clearing the selection; analytics fire only for a non-null selection.
        selectionState.onNext(Opt(selection))
    }

    fun applyOptions(
            selectedSizeOption: SizeFilter?,
            selectedFrameOption: FrameOption?,
    ) {
        // Filters are published before the request, so the UI reflects them even when the request
        // is dropped offline.
        sizeOptionState.onNext(Opt(selectedSizeOption))
        frameOptionState.onNext(Opt(selectedFrameOption))
        // For example a term of "  " gives isSearch false but is still passed on as searchTerm,
        // and category is always null here.
        val searchTerm = searchTermRepository.termText.value
        requestTemplates(
                PickTemplateRequest(
                        category = null,
                        isSearch = searchTerm.isNullOrBlank().not(),
                        searchTerm = searchTerm,
                        canvasSizeFilter = selectedSizeOption,
                        photoNumberFilter = selectedFrameOption,
                )
        )
    }

    fun setSearchText(text: String) {
        searchTermRepository.termChanges.value = text
    }

    fun setSearchFocus(acquiringFocus: Boolean) {
        searchTermRepository.setFocusRequest(acquiringFocus)
    }

    fun clearSearchText() {
        // An empty term turns searchEnabled false.
        searchTermRepository.termChanges.value = ""
    }

    fun notifyClearSearch() {
        dismissSubject.onNext(Unit)
    }

    fun setDragBarState(dragBarState: DragState) {
        dragBarStateSubject.onNext(dragBarState)
    }

    fun loadTemplates() {
        if (phoneStatusRepository.isConnected().not()) return

        // Focus is dropped before loading, even if the fetch later fails.
        setSearchFocus(false)

        // Because templates is cached, only the first subscription fetches; later loads replay the
        // same list, or the same error, and can emit Loaded synchronously.
        templates
            .subscribe({
                eventSubject.onNext(TemplateLoadState.Loaded(it))
            }, {
                // A failed fetch emits no Loaded event.
            })
            .addTo(disposables)
    }

    fun dismissPicker() {
        if (phoneStatusRepository.isConnected().not()) return

        // The pending frame is pushed to frameOptionState before the clear signal, so listeners
        // see the photo-count filter first.
        consumePendingFrame()
        setSearchFocus(false)
        clearSearchSubject.onNext(Unit)

        // The Delayed flag is true only when the drag bar is Collapsed.
        val isCollapsed = dragBarStateSubject.value == DragState.Collapsed
        eventSubject.onNext(TemplateLoadState.Delayed(shouldDelay = isCollapsed))
    }

    /**
     * Submits the pending search term, if any.
     */
    fun applyPendingSearch(): Boolean {
        if (phoneStatusRepository.isConnected().not()) return false

        // Reads the edited term from termChanges, unlike getSearchTerm, which reads termText.
        val searchTerm = searchTermRepository.termChanges.value

        if (searchTerm.isNullOrBlank()) return false

        // Logged before submission so the filter state recorded is the one in force when the
        // search runs.
        logSearch(searchTerm)
        searchTermRepository.submitTerm(searchTerm)

        return true
    }

    fun consumePendingFrame(): Opt<FrameOption> {
        // One-shot: the first call returns the seeded frame and publishes it, and later calls
        // return an empty Opt without touching frameOptionState.
        val pendingFrameOption = Opt(this.pendingFrameOption)

        if (pendingFrameOption.isPresent()) {
            // Cleanup to prevent unintended consumption in future.
            this.pendingFrameOption = null
            // Reflect the cleanup to UI
            frameOptionState.onNext(pendingFrameOption)
        }

        return pendingFrameOption
    }

    /**
     * Nothing needs starting; all streams are live from construction.
     */
    override fun start() {

    }

    override fun stop() {
        // clear, not dispose, so a later loadTemplates can still add subscriptions to the same
        // container.
        disposables.clear()
    }

    // --------------------------------------------------------------------
    // Helpers
    // --------------------------------------------------------------------
    private fun logSearch(term: String) {
        // Reported as "applied" if either filter is set, for example a size filter with no frame
        // filter.
        val filterState = if (sizeOptionState.value?.valueOrNull == null && frameOptionState.value?.valueOrNull == null) "null" else "applied"
        analytics.searchTemplates("search", term, filterState)
    }

    /**
     * Builds the filter bar model from the two option streams and the drag bar state.
     */
    private class PickerStateCombiner : Function3<
            Opt<SizeFilter>,
            Opt<FrameOption>,
            DragState,
            TemplateSizeSlotOptions> {

        override fun apply(
                sizeState: Opt<SizeFilter>,
                frameState: Opt<FrameOption>,
                dragState: DragState,
        ): TemplateSizeSlotOptions {
            val hasSize = sizeState.isPresent()
            val hasFrame = frameState.isPresent()

            val isExpanded = dragState == DragState.Expanded

            // Example: a size filter set with the bar Collapsed gives show false; the same filter
            // with the bar Expanded gives show true.
            val shouldShowFilterOptions = (hasSize || hasFrame) && isExpanded

            return TemplateSizeSlotOptions(
                    show = shouldShowFilterOptions,
                    sizeOption = sizeState.valueOrNull,
                    numberOfSlotOption = frameState.valueOrNull
            )
        }
    }

    private object IsNonEmptyPredicate : (String?) -> Boolean {
        /**
         * Returns true for any non-empty string, whitespace included.
         */
        override operator fun invoke(text: String?): Boolean = text!!.isNotEmpty()
    }

    private object SelectedTemplateMapper : (Opt<TemplateCategorySelection>) -> Opt<TemplateCategory> {
        override operator fun invoke(selection: Opt<TemplateCategorySelection>): Opt<TemplateCategory> {
            // A missing selection maps to an empty Opt.
            return Opt(selection.valueOrNull?.category)
        }
    }
}
