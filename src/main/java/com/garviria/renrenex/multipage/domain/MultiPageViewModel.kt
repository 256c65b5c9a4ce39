/*
 * Exposes a multi-page collage editor's page list, selection and page count as RxJava streams, and
 * adds, duplicates and removes pages through a repository. The interactor's page and selection
 * streams feed both the public streams and an init subscription that caches the selected index and
 * page count. Page operations read those cached values, mark the interactor as dragging, change
 * the repository, then select the affected page by id once the page list updates. Every
 * MultiPageResult built here pairs the cached count with the cached or given index and the
 * interactor's current dragging flag.
 */
package com.garviria.renrenex.multipage.domain

import androidx.lifecycle.ViewModel
import app.drasalor.CollageEditingState
import app.drasalor.CollagePageUiModel
import app.drasalor.MultiPageResult
import app.drasalor.PageSelection
import app.drasalor.PageSelection.SelectedBy
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.multipage.repository.MultiPageScopedRepository
import com.garviria.util.rxutil.RxUtils
import com.garviria.util.rxutil.subscribeIoCompletable
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject

/**
 * View model for multi-page mode.
 *
 * Handles:
 * - Page list observation and selection
 * - Add/duplicate/remove page operations
 * - Page result emission (totalPages, selectedIndex, isDragging)
 * - Reselect signal handling
 */
internal class MultiPageViewModel(
    private val repository: MultiPageScopedRepository,
    private val interactor: MultiPageInteractor,
    val thumbnailPresenter: MultiPageThumbnailPresenter,
    private val eventSender: AnalyticsEvents,
) : ViewModel() {

    /**
     * Stays 0 and 1 until the init subscription sees a page list together with a selection that
     * matches one of its pages.
     */
    private var currentPageIndex = 0
    private var totalPageCount = 1
    private val disposables = CompositeDisposable()

    /**
     * Observable subject for page selection and state changes.
     * Emits MultiPageResult when page selection or state changes occur.
     */
    private val _pageResultSubject = PublishSubject.create<MultiPageResult>()
    /**
     * hide() lets subscribers receive results but stops them casting the stream back to the
     * subject and pushing values into it.
     */
    val pageResults: Observable<MultiPageResult> = _pageResultSubject.hide()

    /**
     * Signal for when a page is reselected.
     */
    private val _reselectSubject = PublishSubject.create<Unit>()
    /**
     * Subscribers receive what signalReselect pushes.
     */
    val reselectSignal: Observable<Unit> = _reselectSubject.hide()

    // -------------------------------------------------------------------------
    // Public State Streams
    // -------------------------------------------------------------------------

    /**
     * Observable stream of pages.
     */
    val pages: Observable<List<CollagePageUiModel>> =
        interactor.pages.map { PageStatesToPagesMapper(it) }

    /**
     * Observable stream of currently selected page index.
     */
    val selectedIndex: Observable<Int> = RxUtils.combineLatestPair(
        interactor.pages,
        interactor.selectedPageStream
    )
        .filter(NotPreviewFilter)
        .map(IndexOfSelectedMapper)
        .filter(ValidIndexFilter)

    /**
     * Observable stream of whether multiple pages exist (totalPageCount > 1).
     */
    val hasMultiplePages: Observable<Boolean> = interactor.pages.map(HasMultiplePagesMapper)

    /**
     * Observable stream of whether more pages can be added (totalPageCount <= 9).
     */
    val canAddPage: Observable<Boolean> = interactor.pages.map(CanAddPageMapper)

    /**
     * Subscribes at construction, so the cached index and count follow the interactor for the
     * whole life of the view model until onCleared.
     */
    init {
        // Track current page index and total count for addPage/duplicatePage operations
        RxUtils.combineLatestPair(interactor.pages, interactor.selectedPageStream)
            .map(PageIndexPairMapper)
            .filter(IndexFoundFilter)
            .subscribe { pair ->
                currentPageIndex = pair.second
                // Unlike selectedIndex, this path keeps Preview selections, so the cached index
                // also follows pages picked from the preview.
                totalPageCount = pair.first
            }
            .addTo(disposables)

        // Forward reselect signal to output subject
        interactor.reselectSignal
            .subscribe {
                // Built from the cached values at the moment the interactor signals a reselect,
                // with isEdited read live from the interactor.
                _pageResultSubject.onNext(
                    MultiPageResult(
                        totalPageCount = totalPageCount,
                        currentPageIndex = currentPageIndex,
                        isEdited = isDragging
                    )
                )
            }
            .addTo(disposables)
    }

    // -------------------------------------------------------------------------
    // Convenience Methods
    // -------------------------------------------------------------------------

    private val isDragging: Boolean
        get() = interactor.isDragging

    /**
     * Tagged Thumbnail, so the selectedIndex stream reports this selection.
     */
    private fun selectPageById(nextSelectPageId: String) {
        interactor.selectPage(
            PageSelection(nextSelectPageId, SelectedBy.Thumbnail)
        )
    }

    // -------------------------------------------------------------------------
    // Page Operations
    // -------------------------------------------------------------------------

    fun selectPreviewPage(collagePage: CollagePageUiModel) {
        // Tagged Preview, so selectedIndex skips this selection, but the cached currentPageIndex
        // still updates.
        interactor.selectPage(
            PageSelection(collagePage.pageId, SelectedBy.Preview)
        )
    }

    fun addPage() {
        // Sets the dragging flag before the asynchronous work starts, so any result emitted
        // meanwhile reports isEdited true. Nothing in this class sets it back.
        eventSender.addPage()
        interactor.isDragging = true

        // Capture current dimensions from the last page's state
        repository.getStateAt(totalPageCount - 1)
            .subscribe { state ->
                // Create new collage with same dimensions and background as current collage
                val currentCollage = state.collage
                // The new page copies only the width, height and a copy of the background from the
                // last page. Its content starts out empty.
                val newCollage = Collage.create(
                    currentCollage.width,
                    currentCollage.height,
                    currentCollage.background.copy()
                )
                // Clearing the selection before the add means the cached index is not updated
                // while the page list is changing.
                val newState = CollageEditingState.fromCollage(newCollage)

                // Clear selection before adding new page
                interactor.selectPage(PageSelection.factory.noSelection)

                // Runs the add on the IO scheduler. It then takes the first page list that arrives
                // after the add completes and selects its last page, which is the new one.
                repository.addState(newState)
                    .subscribeIoCompletable()
                    .andThen(
                        // Wait for updated pages and select the new page
                        pages.map(LastPageSelector).take(1)
                    )
                    .subscribe { collagePage ->
                        selectPageById(collagePage.pageId)
                    }
                    .addTo(disposables)
            }
    }

    /**
     * Starts from the currently selected page and inserts its copy directly after it, rather than
     * at the end.
     */
    fun duplicatePage() {
        eventSender.duplicatePage()

        // Copied into a local so that the insert position and the page selected afterwards stay
        // the same, even if the cached index changes during the asynchronous steps.
        val selectedIndex = currentPageIndex
        interactor.isDragging = true

        // Example: with page 2 selected, its state is read, the copy is inserted at index 3, and
        // page 3 of the next page list is selected.
        repository.getStateAt(selectedIndex)
            .subscribe { state ->
                val newState = CollageEditingState.fromCollage(
                    state.collage
                )

                interactor.selectPage(PageSelection.factory.noSelection)
                // The new state is built from the existing collage, so the copy has the same
                // content at the next position.
                repository.insertStateAt(selectedIndex + 1, newState)
                    .subscribeIoCompletable()
                    .andThen(
                        // Wait for updated pages and select the duplicated page
                        pages.map { it[selectedIndex + 1] }.take(1)
                    )
                    .subscribe { page ->
                        selectPageById(page.pageId)
                    }
                    .addTo(disposables)
            }
    }

    /**
     * Chooses the page to select before the removal runs and selects it by id afterwards. Indexes
     * shift once a page is removed, but the id stays valid.
     */
    fun removePage() {
        eventSender.removePage()
        interactor.isDragging = true

        // Captured once so that the removal and the choice of neighbour both use the same index.
        val selectedIndex = currentPageIndex
        pages
            .map {  pages ->
                if (selectedIndex == pages.lastIndex) {
                    // Example: with three pages and index 2 selected, the page at index 1 is
                    // chosen. With index 0 selected, the page at index 1 is chosen instead.
                    pages[selectedIndex - 1]
                } else {
                    pages[selectedIndex + 1]
                }
            }
            // Select the next page after removal, or the previous one when removing the last
            .take(1)
            .flatMapSingle { page ->
                repository.removeStateAt(selectedIndex)
                    .toSingle { page.pageId }
            }
            .subscribe {  pageId ->
                selectPageById(pageId)
            }
            .addTo(disposables)
    }

    // -------------------------------------------------------------------------
    // Signal Methods
    // -------------------------------------------------------------------------

    /**
     * Signals that reselect has occurred.
     */
    fun signalReselect() {
        // Reaches only subscribers of reselectSignal. The view model's own init subscription
        // listens to the interactor's reselect signal instead.
        _reselectSubject.onNext(Unit)
    }

    /**
     * Emits the current page result state.
     */
    fun emitCurrentState() {
        // Uses whatever the init subscription last cached, so right after an add or remove it can
        // still show the count from before.
        _pageResultSubject.onNext(
            MultiPageResult(
                totalPageCount = totalPageCount,
                currentPageIndex = currentPageIndex,
                isEdited = isDragging
            )
        )
    }

    /**
     * Emits the current page result state.
     */
    fun emitCurrentStateAfterDrag() {
        // Builds the same result as emitCurrentState.
        _pageResultSubject.onNext(
            MultiPageResult(
                totalPageCount = totalPageCount,
                currentPageIndex = currentPageIndex,
                isEdited = isDragging,
            )
        )
    }

    /**
     * Emits the page result state for a specific index.
     *
     * @param targetIndex The index of the page to emit state for
     */
    fun emitStateForIndex(targetIndex: Int) {
        // Only the index comes from the caller. The total page count still comes from the cache.
        _pageResultSubject.onNext(
            MultiPageResult(
                totalPageCount = totalPageCount,
                currentPageIndex = targetIndex,
                isEdited = isDragging,
            )
        )
    }

    /**
     * Emits the current page result state.
     */
    fun emitCurrentStateAfterMove() {
        // Builds the same result as emitCurrentState.
        _pageResultSubject.onNext(
            MultiPageResult(
                totalPageCount = totalPageCount,
                currentPageIndex = currentPageIndex,
                isEdited = isDragging,
            )
        )
    }

    // -------------------------------------------------------------------------
    // Lifecycle
    // -------------------------------------------------------------------------

    override fun onCleared() {
        // Disposes every subscription added with addTo, including the tracker from init and the
        // pending add, duplicate and remove chains.
        disposables.clear()
    }

    // -------------------------------------------------------------------------
    // Mappers
    // -------------------------------------------------------------------------

    private object PageStatesToPagesMapper : (List<CollageEditingState>) -> List<CollagePageUiModel> {
        /**
         * Keeps the order of the states, so index i in the UI list is the same page as index i in
         * the repository.
         */
        override fun invoke(states: List<CollageEditingState>): List<CollagePageUiModel> =
            states.map { CollagePageUiModel(it.collageId, it.imagePath, it.collageSize) }
    }

    private object HasMultiplePagesMapper : (List<CollageEditingState>) -> Boolean {
        /**
         * A single page gives false, so the result is true only from two pages up.
         */
        override fun invoke(it: List<CollageEditingState>): Boolean = it.size > 1
    }

    private object CanAddPageMapper : (List<CollageEditingState>) -> Boolean {
        /**
         * Example: 9 pages gives true and 10 gives false.
         */
        override fun invoke(it: List<CollageEditingState>): Boolean = it.size < 10
    }

    /**
     * Used only by selectedIndex, so that taps in the preview do not move the index that stream
     * reports.
     */
    private object NotPreviewFilter : (Pair<List<CollageEditingState>, PageSelection>) -> Boolean {
        override fun invoke(pair: Pair<List<CollageEditingState>, PageSelection>): Boolean =
            pair.second.selectedBy != SelectedBy.Preview
    }

    /**
     * Returns -1 when no state's collageId equals the selected pageId, for example after a
     * selection has been cleared.
     */
    private object IndexOfSelectedMapper : (Pair<List<CollageEditingState>, PageSelection>) -> Int {
        override fun invoke(pair: Pair<List<CollageEditingState>, PageSelection>): Int =
            pair.first.indexOfFirst { it.collageId == pair.second.pageId }
    }

    /**
     * Produces a pair of page count and selected index, in that order, which the init subscription
     * relies on.
     */
    private object PageIndexPairMapper : (Pair<List<CollageEditingState>, PageSelection>) -> Pair<Int, Int> {
        override fun invoke(pair: Pair<List<CollageEditingState>, PageSelection>): Pair<Int, Int> =
            Pair(pair.first.size, IndexOfSelectedMapper(pair))
    }

    private object IndexFoundFilter : (Pair<Int, Int>) -> Boolean {
        /**
         * Ignores pairs whose index is -1, so the cached values keep their last valid state while
         * the selection is cleared.
         */
        override fun invoke(it: Pair<Int, Int>): Boolean = it.second != -1
    }

    private object ValidIndexFilter : (Int) -> Boolean {
        override fun invoke(it: Int): Boolean = it != -1
    }

    /**
     * addPage relies on this selector to find the page that was just appended to the end of the
     * list.
     */
    private object LastPageSelector : (List<CollagePageUiModel>) -> CollagePageUiModel {
        /**
         * last() throws on an empty list.
         */
        override fun invoke(it: List<CollagePageUiModel>): CollagePageUiModel = it.last()
    }

    // -------------------------------------------------------------------------
    // Companion
    // -------------------------------------------------------------------------

    companion object
}
