/*
 * Runs the template picker's presenters on AppKoin's repositories, with a BackendServer per test
 * instance applied to ConfigPrefs before Koin starts. The TemplateSearchBarPresenter built in
 * setUp is wired into a TemplatePickerPresenter in the first test and driven directly in the
 * second. The third test uses neither and calls the static request and page rules.
 */
package com.garviria.renrenex.editor.templatepicker.domain

import android.app.Application
import android.content.Context
import android.os.Looper
import com.garviria.renrenex.api.model.TemplateModel
import com.garviria.renrenex.api.repo.template.TemplateRepository
import com.garviria.renrenex.common.model.Size2
import com.garviria.renrenex.content.store.domain.search.SearchTermRepository
import com.garviria.renrenex.content.store.domain.search.template.TemplateSearchViewModel.PageState
import com.garviria.renrenex.content.store.domain.search.template.TemplateSearchViewModel.SearchAction
import com.garviria.renrenex.content.template.domain.FrameOption
import com.garviria.renrenex.content.template.domain.SizeFilter
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.util.android.AppHolder
import com.garviria.util.config.ConfigPrefs
import com.garviria.widget.view.dragbar.DragState
import connectivity.ConnectivityMonitor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.billing.StandInBillingClient
import stubs.server.BackendServer
import template.select.TemplateClickEvent
import template.select.TemplateCollageItem
import testsupport.AppKoin

/**
 * The template picker's presenters on the app's own repositories and the back end's stand-in: a
 * free template picked in the feed is loaded into a collage, a VIP one asks an unpaid user for the
 * paywall; and the rules of the search bar's filter state and of the search page state.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TemplatePickerPresenterTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Started as the instance is built, before setUp. JUnit makes a new instance for each test, so
     * each test has its own server, stopped in tearDown.
     */
    private val server = BackendServer.start()
    private lateinit var searchBar: TemplateSearchBarPresenter

    @Before
    fun setUp() {
        StandInBillingClient.reset()
        AppHolder.init(context)
        // The server is applied to ConfigPrefs before AppKoin.start, so whatever Koin builds
        // during start already finds it there.
        server.applyTo(ConfigPrefs.prefs(context))
        AppKoin.start(context)
        val network = ConnectivityMonitor(context)
        searchBar = TemplateSearchBarPresenter(
            KoinJavaComponent.get(TemplateRepository::class.java),
            SearchTermRepository(context.getSharedPreferences("grid-test", Context.MODE_PRIVATE), network),
            network,
            2
        )
    }

    @After
    fun tearDown() {
        AppKoin.stop()
        server.stop()
    }

    private fun template(id: String, vip: Boolean) =
        TemplateModel(null, id, "", null, null, Size2(1200, 1200), 2, vip)

    @Test
    fun pickingAFreeTemplateLoadsItsCollage_aVipOneAsksForThePaywall() {
        val presenter = TemplatePickerPresenter(
            searchBar,
            KoinJavaComponent.get(TemplateRepository::class.java),
            KoinJavaComponent.get(PurchaseRepository::class.java)
        )
        // Each variable holds the latest event. Both streams are subscribed before any click, so
        // an event sent during the click itself is not missed.
        var loaded: TemplateCollageItem? = null
        var vipAsked: ShowVipPopupEvent? = null
        presenter.selectionResults.subscribe { loaded = it }
        presenter.vipPopupEvents.subscribe { vipAsked = it }

        // A VIP template clicked by an unpaid user: the popup names the template id as its
        // bundleId, and nothing becomes the current selection.
        presenter.onTemplateClicked(TemplateClickEvent("1", "Friends", template("103", vip = true), isVipUser = false))
        assertEquals("103", vipAsked?.bundleId)
        assertNull("a locked template is not selected", presenter.currentSelection)

        presenter.onTemplateClicked(TemplateClickEvent("1", "Friends", template("101", vip = false), isVipUser = false))
        // The free template loads asynchronously. Each pass idles the main looper to run posted
        // work and sleeps briefly, and the ten second deadline turns a load that never comes into
        // a failed assertNotNull instead of a hung test.
        val end = System.currentTimeMillis() + 10_000
        while (loaded == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertNotNull("the free template is loaded from the back end", loaded)
        // The click's category id and template id carry into the selection, and the slot count
        // comes from the loaded collage's grid.
        assertEquals("101", loaded!!.selection.templateId)
        assertEquals("1", loaded!!.selection.categoryId)
        assertEquals(2, loaded!!.collage.grid.slotCount)
    }

    @Test
    fun filterChipsShowOnlyWithAFilterOnTheExpandedPicker_pendingFrameIsConsumedOnce() {
        var state: TemplateSizeSlotOptions? = null
        // The assertion right after subscribing relies on observeState emitting at once on
        // subscription; otherwise state is still null and the !! throws.
        searchBar.observeState().subscribe { state = it }
        assertFalse(state!!.show)

        // A size filter alone does not show the chips while the drag bar is collapsed; they show
        // only once it is also Expanded.
        searchBar.sizeOptionState.onNext(com.garviria.util.rxutil.Opt(SizeFilter.values().first()))
        assertFalse("collapsed", state!!.show)
        searchBar.setDragBarState(DragState.Expanded)
        assertTrue(state!!.show)
        assertEquals(SizeFilter.values().first(), state!!.sizeOption)

        // The pending frame is handed out once and is empty afterwards, yet the state still
        // reports FrameOption.TWO, so consuming it does not clear the shown option.
        assertEquals(FrameOption.TWO, searchBar.consumePendingFrame().valueOrNull)
        assertNull(searchBar.consumePendingFrame().valueOrNull)
        assertEquals(FrameOption.TWO, state!!.numberOfSlotOption)
    }

    @Test
    fun requestValidityAndSearchPageRules() {
        // A blank third argument makes a request invalid, while a request carrying only a
        // FrameOption is valid, as is EMPTY.
        assertTrue(PickTemplateRequest.EMPTY.isValid())
        assertFalse(PickTemplateRequest(null, false, " ", null, null).isValid())
        assertTrue(PickTemplateRequest(null, false, null, null, FrameOption.ONE).isValid())

        val category = com.garviria.renrenex.api.model.TemplateCategory("Friends", "1")
        // combine returns the page state paired with a Boolean. Initial with an empty query and a
        // category gives the category page and false.
        assertEquals(
            PageState.SHOW_CATEGORY_FOR_TEMPLATE_PICKER to false,
            TemplateSearchPresenter.combine(SearchAction.Initial, "", null, null, null, category, false, false, false)
        )
        assertEquals(
            PageState.SEARCH_RESULT to true,
            TemplateSearchPresenter.combine(
                SearchAction.NavigateCategory, "", null, null, PageState.SEARCH_RESULT, category, false, false, false
            )
        )
        // ApplySearch with the query "cat" and the first of the three flags set gives SEARCHING
        // and false.
        assertEquals(
            PageState.SEARCHING to false,
            TemplateSearchPresenter.combine(SearchAction.ApplySearch, "cat", null, null, null, null, true, false, false)
        )
    }
}
