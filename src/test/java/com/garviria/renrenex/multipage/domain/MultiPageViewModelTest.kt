/*
 * Tests the multi-page view model against an in-memory page list. Pages keeps the list in a
 * BehaviorSubject: each add, insert, removal or move replaces the whole list and pushes it to
 * observers, and `states` reads the latest value. viewModel() hands one Pages instance to the
 * interactor, the thumbnail presenter and the view model, so all three work on the same list.
 * setUp routes RxJava's io scheduler to trampoline, so work scheduled on io runs on the calling
 * thread before the call returns. Each test subscribes with test() before acting, so the recorded
 * values include what the action emits.
 */
package com.garviria.renrenex.multipage.domain

import android.app.Application
import app.drasalor.CollageEditingState
import app.drasalor.CollagePageThumbnailUiModel
import app.drasalor.MultiPageResult
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.multipage.ItemTouchHelperAdapter
import com.garviria.renrenex.multipage.repository.MultiPageScopedRepository
import com.garviria.util.android.AppHolder
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import testsupport.AppKoin

/**
 * The page manager of the multi-page editor: reordering by drag, the ten-page limit, and which page
 * is selected after an add or a removal.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MultiPageViewModelTest {

    /** The pages as the scoped repository keeps them, without rendering or storage. */
    private class Pages(count: Int) : MultiPageScopedRepository {
        /**
         * Starts with `count` pages, each a 100x100 collage on a white background. createDefault
         * gives a new subscriber the current list at once.
         */
        val subject = BehaviorSubject.createDefault(List(count) {
            CollageEditingState.fromCollage(Collage.create(100, 100, Background("color://ffffff")))
        })
        /**
         * The `!!` cannot fail here, since createDefault means the subject always holds a list.
         */
        override val states get() = subject.value!!
        /**
         * hide() keeps observers from casting back to the subject and pushing into it.
         */
        override fun observeStates() = subject.hide()
        /**
         * The new list is built only when the Completable is subscribed, so nothing changes until
         * then.
         */
        override fun addState(collageEditingState: CollageEditingState) =
            Completable.fromAction { subject.onNext(states + collageEditingState) }
        /**
         * The index must lie in 0..size; otherwise add throws inside fromAction and the
         * Completable ends in an error.
         */
        override fun insertStateAt(index: Int, collageEditingState: CollageEditingState) =
            Completable.fromAction { subject.onNext(states.toMutableList().apply { add(index, collageEditingState) }) }
        override fun removeStateAt(index: Int) =
            Completable.fromAction { subject.onNext(states.toMutableList().apply { removeAt(index) }) }
        override fun removeById(id: Long) = Unit
        override fun updateStateAt(index: Int, newState: CollageEditingState) = Completable.complete()
        /**
         * An index out of range gives null from getOrNull, and a null from fromCallable makes the
         * Maybe complete empty.
         */
        override fun getStateAt(index: Int): Maybe<CollageEditingState> = Maybe.fromCallable { states.getOrNull(index) }
        /**
         * Unlike the other mutators, this runs at once instead of inside a Completable. For
         * example, [A, B, C] with move(0, 2): removeAt(0) takes A and leaves [B, C], then add(2,
         * A) gives [B, C, A].
         */
        override fun moveState(startIndex: Int, endIndex: Int) =
            subject.onNext(states.toMutableList().apply { add(endIndex, removeAt(startIndex)) })
        override fun persist() = Completable.complete()
        override fun stop() = Unit
    }

    /**
     * Ignores every touch callback, so the presenter can be built without a list view.
     */
    private object Strip : ItemTouchHelperAdapter {
        override fun onItemMoved(fromIndex: Int, toIndex: Int) = Unit
        override fun onItemDismissed(index: Int) = Unit
    }

    @Before
    fun setUp() {
        // Trampoline runs each io task on the calling thread, so the assertions that follow see
        // its result.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        val app: Application = RuntimeEnvironment.getApplication()
        AppHolder.init(app)
        // Must run before viewModel(), which fetches AnalyticsEvents from this Koin context.
        AppKoin.start(app)
    }

    @After
    fun tearDown() {
        AppKoin.stop()
        RxJavaPlugins.setIoSchedulerHandler(null)
    }

    private fun viewModel(pages: Pages, selected: Int): MultiPageViewModel {
        val analytics = GlobalContext.get().get<AnalyticsEvents>()
        // The interactor starts with `selected` as the current page.
        val interactor = MultiPageInteractor(selected, pages)
        return MultiPageViewModel(pages, interactor, MultiPageThumbnailPresenter(interactor, pages, Strip, analytics), analytics)
    }

    @Test
    fun aDraggedThumbnailMovesItsPageOnceTheDragEndsAndTheResultReportsAnEdit() {
        val pages = Pages(3)
        val ids = pages.states.map { it.collageId }
        val vm = viewModel(pages, selected = 0)
        // Subscribed before the drag, so the recorded list holds every model emitted during and
        // after it.
        val thumbnails = vm.thumbnailPresenter.thumbnailModels.test()
        val results = vm.pageResults.test()

        vm.thumbnailPresenter.selectThumbnail(0)
        // Two steps of one drag, 0 to 1 and then 1 to 2.
        vm.thumbnailPresenter.recordMove(0, 1)
        vm.thumbnailPresenter.recordMove(1, 2)
        // While dragging, the strip gets no new models.
        val shownBeforeDrop = thumbnails.values().size
        vm.thumbnailPresenter.commitPendingMove()

        // The first page is now last, and the other two moved up one place.
        assertEquals(listOf(ids[1], ids[2], ids[0]), pages.states.map { it.collageId })
        val last: List<CollagePageThumbnailUiModel> = thumbnails.values().last()
        assertTrue(thumbnails.values().size > shownBeforeDrop)
        // The selection followed the dragged page to its new index, 2.
        assertEquals(listOf(false, false, true), last.map { it.selected })
        // `results` was subscribed at the start, so last() is the newest result, including any
        // this call emits.
        vm.emitCurrentState()
        assertEquals(MultiPageResult(3, 2, true), results.values().last())
    }

    @Test
    fun anAddedPageGoesLastAndIsSelected() {
        val pages = Pages(3)
        val vm = viewModel(pages, selected = 0)
        val selected = vm.selectedIndex.test()

        vm.addPage()

        assertEquals(4, pages.states.size)
        // The new page sits at index 3, the end of four pages, and the selection moved there from
        // 0.
        assertEquals(3, selected.values().last())
    }

    @Test
    fun tenPagesIsTheLimitAndRemovingTheLastPageSelectsTheOneBefore() {
        // Nine pages still allow one more, and the flag emits a single value.
        assertEquals(listOf(true), viewModel(Pages(9), 0).canAddPage.test().values())
        val pages = Pages(10)
        val vm = viewModel(pages, selected = 9)
        assertEquals(listOf(false), vm.canAddPage.test().values())
        val selected = vm.selectedIndex.test()

        // The selected page is the last one, index 9.
        vm.removePage()

        assertEquals(9, pages.states.size)
        // With no page after index 9, the selection falls back to index 8.
        assertEquals(8, selected.values().last())
    }
}
