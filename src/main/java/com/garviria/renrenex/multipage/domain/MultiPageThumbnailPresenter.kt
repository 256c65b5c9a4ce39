/*
 * Builds thumbnail UI models from the page list and current selection, and handles taps and
 * drag-reordering of thumbnails. A drag starts in selectThumbnail, which creates a PageMoveTracker
 * and raises draggingSubject, so thumbnailModels stops emitting. recordMove passes each step to
 * the tracker and the adapter. commitPendingMove lowers the flag and, if the net position changed,
 * reorders the repository. recordMove and commitPendingMove do nothing unless selectThumbnail has
 * run first.
 */
package com.garviria.renrenex.multipage.domain

import app.drasalor.CollagePageThumbnailUiModel
import app.drasalor.PageSelection
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.multipage.ItemTouchHelperAdapter
import com.garviria.renrenex.multipage.repository.MultiPageScopedRepository
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import io.reactivex.subjects.BehaviorSubject

class MultiPageThumbnailPresenter(
    private val multiPageInteractor: MultiPageInteractor,
    private val multiPageScopedRepository: MultiPageScopedRepository,
    private val multiPageThumbnailsView: ItemTouchHelperAdapter,
    private val eventSender: AnalyticsEvents,
    ) {

    private var pendingMove: PageMoveTracker? = null
    // While dragging, thumbnail model emissions are suppressed
    private val draggingSubject = BehaviorSubject.createDefault(false)

    /**
     * combineLatest emits only after all three sources have emitted. draggingSubject starts at
     * false, but selectedPageStream is empty until a page is selected, so no models are produced
     * before a selection.
     */
    val thumbnailModels: Observable<List<CollagePageThumbnailUiModel>> = Observables
        .combineLatest(
            multiPageInteractor.pages,
            multiPageInteractor.selectedPageStream,
            draggingSubject
        )
        .filter { (_, _, isDragging) -> !isDragging }
        .map { (collages, currentPage, _) ->
            collages.mapIndexed { index, thumbnailState ->
                CollagePageThumbnailUiModel(
                    index = index,
                    pageId = thumbnailState.collageId,
                    imagePath = thumbnailState.imagePath,
                    size = thumbnailState.collageSize,
                    selected = (thumbnailState.collageId == currentPage.pageId)
                )
            }
        }

    /**
     * For example, 9 pages gives true and 10 gives false; distinctUntilChanged suppresses repeats
     * when the list changes without crossing the limit.
     */
    val canAddPage: Observable<Boolean> = multiPageInteractor.pages
        .map { it.size < 10 }
        .distinctUntilChanged()

    fun selectThumbnail(index: Int) {
        // Takes a single snapshot of the pages, and index must lie inside it, or
        // thumbnailStates[index] throws inside the subscriber.
        multiPageInteractor.pages.firstElement()
            .subscribe { thumbnailStates ->
                multiPageThumbnailsView.onItemDismissed(index)
                pendingMove = PageMoveTracker()
                draggingSubject.onNext(true)
                multiPageInteractor.selectPage(
                    PageSelection(
                        thumbnailStates[index].collageId,
                        PageSelection.SelectedBy.Thumbnail
                    )
                )
            }
    }

    fun commitPendingMove() {
        // Returning early makes a repeated call, or a call with no preceding selectThumbnail, a
        // no-op.
        val move = pendingMove ?: return
        pendingMove = null

        // Lowering the flag lets combineLatest re-emit the models right away, before the
        // repository reorders the pages.
        draggingSubject.onNext(false)
        if (move.hasMoved) {
            eventSender.changePageOrder()
            val (fromIndex, toIndex) = move.range
            multiPageScopedRepository.moveState(fromIndex, toIndex)
            multiPageInteractor.isDragging = true
        }
    }

    fun onThumbnailTapped(collagePageThumbnailUiModel: CollagePageThumbnailUiModel) {
        if (multiPageInteractor.isSelectedPage(collagePageThumbnailUiModel.pageId)) {
            multiPageInteractor.reselectSignal.onNext(Unit)
        } else {
            multiPageInteractor.selectPage(
                PageSelection(
                    collagePageThumbnailUiModel.pageId,
                    PageSelection.SelectedBy.Thumbnail
                )
            )
        }
    }

    fun recordMove(fromIndex: Int, toIndex: Int) {
        // Steps outside a pending drag are ignored, so neither the tracker nor the adapter sees
        // them.
        val move = pendingMove ?: return
        move.recordMove(fromIndex, toIndex)
        multiPageThumbnailsView.onItemMoved(fromIndex, toIndex)
    }
}
