/*
 * Keeps the current page selection for a multi-page screen and exposes the repository's page list
 * as pages. On construction it takes the first page list emitted through subscribeIoObservable and
 * selects the page at initSelectedPageIndex with SelectedBy.Default. The lookup is wrapped in
 * tryOrNull, so if it yields null nothing is selected. Selections go through a BehaviorSubject, so
 * new subscribers receive the latest one.
 */
package com.garviria.renrenex.multipage.domain

import app.drasalor.PageSelection
import app.util.tryOrNull
import com.garviria.renrenex.multipage.repository.MultiPageScopedRepository
import com.garviria.util.rxutil.subscribeIoObservable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class MultiPageInteractor(
    private val initSelectedPageIndex: Int,
    private val multiPageScopedRepository: MultiPageScopedRepository
) {
    val pages = multiPageScopedRepository.observeStates()

    private val selectedPageSubject = BehaviorSubject.create<PageSelection>()
    val selectedPageStream = selectedPageSubject.hide()

    val reselectSignal = PublishSubject.create<Unit>()

    var isDragging = false

    init {
        // Select the initial page once the first page list arrives
        multiPageScopedRepository
            .observeStates()
            .subscribeIoObservable()
            .take(1)
            .subscribe { collages ->
                tryOrNull {
                    collages[initSelectedPageIndex]
                }?.let { selectedPage ->
                    selectPage(
                        PageSelection(
                            selectedPage.collageId,
                            PageSelection.SelectedBy.Default
                        )
                    )
                }
            }
    }

    /**
     * Returns false while nothing has been selected, because the null value never equals a
     * non-null pageId.
     */
    fun isSelectedPage(pageId: String): Boolean = selectedPageSubject.value?.pageId == pageId

    fun selectPage(selectedCollagePage: PageSelection) {
        selectedPageSubject.onNext(selectedCollagePage)
    }
}
