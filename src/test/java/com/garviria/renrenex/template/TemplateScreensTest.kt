/*
 * Drives the template browser, its category grid, the carousel preview and the search screen under
 * Robolectric, each starting from the intent that the Koin-provided HomeNavigator starts for a
 * fragment. Each test gets its own BackendServer. setUp points the config prefs at that server and
 * starts Koin, and tearDown stops both. A test builds each screen from the intent captured from
 * the screen before it. It then waits on adapters, view models or laid-out views before tapping,
 * and checks the class of the next started activity or the template ids that are listed.
 */
package com.garviria.renrenex.template

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.allViews
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.garviria.renrenex.content.store.domain.search.template.TemplateSearchViewModel
import com.garviria.renrenex.content.template.domain.FrameOption
import com.garviria.renrenex.content.template.view.TemplateAdapter
import com.garviria.renrenex.content.template.view.TemplateCategoryListAdapter
import com.garviria.renrenex.content.template.view.TemplateGridActivity
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.home.HomeNavigator
import com.garviria.renrenex.template.search.TemplateSearchActivity
import com.garviria.renrenex.multipage.DrasaLorActivity
import com.garviria.renrenex.ui.template.preview.TemplateCarouselPreviewActivity
import androidx.recyclerview.widget.RecyclerView
import com.garviria.renrenex.ui.template.TemplateBrowseActivity
import com.garviria.util.android.AppHolder
import com.garviria.util.config.ConfigPrefs
import com.malinskiy.superrecyclerview.SuperRecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parametersOf
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubs.server.BackendServer
import testsupport.AppKoin
import testsupport.await as awaitValue
import testsupport.awaitFrames
import testsupport.tap

/**
 * The template screens as Home opens them (HomeNavigator from Koin, as HomeModule builds it for a
 * page of Home): the browser lists the back end's templates by category, a category opens on its
 * templates, and the search finds the templates of a tag and takes a photo-count filter.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TemplateScreensTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test method, so every test starts a server of its own
     * here, before setUp runs, and tearDown stops it.
     */
    private val server = BackendServer.start()

    @Before
    fun setUp() {
        // AppHolder is set up first, then the server's settings are written into the config prefs,
        // and only then does Koin start, so Koin starts with those prefs already in place.
        AppHolder.init(app)
        server.applyTo(ConfigPrefs.prefs(app))
        AppKoin.start(app)
    }

    @After
    fun tearDown() {
        // Koin is stopped before the server it was pointed at.
        AppKoin.stop()
        server.stop()
    }

    /**
     * Polls done() for up to 10 s, idling the main looper and sleeping 20 ms between tries. If
     * done() is true at once, nothing is idled. On timeout it returns without failing, so the
     * assertion that follows reports the failure. Unlike the imported awaitValue, it returns
     * nothing, so callers must capture a result themselves, as at 381.
     */
    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** The intent that Home's navigator starts from a page of Home. */
    private fun openedFromHome(open: HomeNavigator.() -> Unit): Intent {
        // A bare FragmentActivity hosts the page, so only the navigator's own code decides which
        // intent is started.
        val home = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val page = Fragment()
        // commitNow adds the fragment synchronously, so it is already attached when the navigator
        // receives it at 275.
        home.supportFragmentManager.beginTransaction().add(page, "page").commitNow()
        GlobalContext.get().get<HomeNavigator> { parametersOf(page) }.open()
        // Takes the next recorded started intent, or null if the open call started nothing.
        return shadowOf(home).nextStartedActivity
    }

    @Test
    fun homesBrowseOpensTheBrowserWithTheBackEndsTemplates() {
        val intent = openedFromHome { openTemplateBrowser() }
        val browser = Robolectric.buildActivity(TemplateBrowseActivity::class.java, intent).setup().get()
        val feed = browser.supportFragmentManager.findFragmentByTag("template_list")!!
        val adapter = feed.requireView().findViewById<SuperRecyclerView>(R.id.collage_categories_list)
            .adapter as TemplateCategoryListAdapter
        // Waits until the server's categories have reached the list adapter.
        await { adapter.currentList.isNotEmpty() }

        assertEquals(listOf("Friends", "Simple"), adapter.currentList.map { it.displayName })
        val friends = adapter.currentList[0].templateList
        // Observing keeps the category's LiveData active, so a value loaded on activation arrives.
        // This observer is never removed.
        friends.observeForever { }
        await { !friends.value.isNullOrEmpty() }
        // Friends holds templates 101, 102 and 103 in the server's order.
        assertEquals(listOf("101", "102", "103"), friends.value!!.map { it.templateModel.id })

        // A row's see all opens its category's templates.
        val rows = feed.requireView().findViewById<SuperRecyclerView>(R.id.collage_categories_list).recyclerView
        // Waits until the row's see-all has a width, so the tap lands on a laid-out view.
        val seeAll = awaitFrames { rows.getChildAt(0)?.findViewById<View>(R.id.seeAll)?.takeIf { it.width > 0 } }!!
        // Drops any intents started earlier, so the check at 299 sees only the one from the
        // see-all tap.
        shadowOf(app).clearNextStartedActivities()
        tap(seeAll)
        assertEquals(TemplateGridActivity::class.java.name, shadowOf(browser).nextStartedActivity.component!!.className)

        // The filter beside the search bar: a photo count picked in its sheet and applied opens
        // the search on the templates with that many photos.
        tap(awaitFrames { browser.findViewById<View>(R.id.adjustButtonContainer).takeIf { it.width > 0 } }!!)
        // The filter sheet is the latest dialog, and its option views are searched in the dialog
        // window's decor view.
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        tap(awaitFrames { sheet.allViews.filterIsInstance<TextView>().firstOrNull { it.text == "2 photos" && it.width > 0 } }!!)
        // Tapping labelText applies the choice, and the next check expects it to start the search
        // screen.
        tap(sheet.findViewById(R.id.labelText))
        val searchIntent = shadowOf(browser).nextStartedActivity
        assertEquals(TemplateSearchActivity::class.java.name, searchIntent.component!!.className)
        val search = Robolectric.buildActivity(TemplateSearchActivity::class.java, searchIntent).setup().get()
        val viewModel = search.getViewModel<TemplateSearchViewModel>()
        // The search loads asynchronously, so the test waits until the view model holds results.
        await { !viewModel.uiState.value?.templateSearchResult.isNullOrEmpty() }
        // With the two-photo filter applied, only templates 101 and 104 remain.
        assertEquals(listOf("101", "104"), viewModel.uiState.value!!.templateSearchResult!!.map { it.templateModel.id })
    }

    @Test
    fun homesSearchFindsTheTemplatesOfATag() {
        val intent = openedFromHome { openSearch() }
        val search = Robolectric.buildActivity(TemplateSearchActivity::class.java, intent).setup().get()
        // Lets the screen finish its startup work before the field is typed into.
        shadowOf(Looper.getMainLooper()).idle()
        val field = search.findViewById<EditText>(R.id.search_edit_text)
        field.setText("Simple")
        // Fires the keyboard's search action on the field, as pressing search on the keyboard
        // would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)

        val viewModel = search.getViewModel<TemplateSearchViewModel>()
        await { !viewModel.uiState.value?.templateSearchResult.isNullOrEmpty() }
        // The tag Simple matches 102, 103 and 104. Friends-only 101 is absent.
        assertEquals(listOf("102", "103", "104"), viewModel.uiState.value!!.templateSearchResult!!.map { it.templateModel.id })
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.searchResults).visibility)
        // Online, the search screen tells of no missing connection.
        assertEquals(View.GONE, search.findViewById<View>(R.id.offlineBar).visibility)

        // The filter: a photo count picked in its sheet and applied.
        tap(awaitFrames { search.findViewById<View>(R.id.adjust_button_area).takeIf { it.width > 0 } }!!)
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        val twoPhotos = awaitFrames { sheet.allViews.filterIsInstance<TextView>().firstOrNull { it.text == "2 photos" && it.width > 0 } }!!
        tap(twoPhotos)
        // After the option is picked, apply_button commits it, and the view model's slot filter
        // and the chip at 338 both reflect it.
        tap(sheet.findViewById(R.id.apply_button))
        assertEquals(FrameOption.TWO, viewModel.numberOfSlotFilter.value)
        assertEquals("2 photos", awaitFrames { search.findViewById<TextView>(R.id.selected_filter_chip_number_of_slot).takeIf { it.isShown } }!!.text)
    }

    @Test
    fun aCategoryOpensOnItsTemplates_andATappedOneOpensInTheEditor() {
        val browser = Robolectric.buildActivity(TemplateBrowseActivity::class.java, openedFromHome { openTemplateBrowser() }).setup().get()
        tap(awaitFrames { browser.findViewById<View>(R.id.categoryButton).takeIf { it.width > 0 } }!!)
        val categories = browser.findViewById<RecyclerView>(R.id.categoryList)
        val simple = awaitFrames { categories.allViews.filterIsInstance<TextView>().firstOrNull { it.text == "Simple" && it.width > 0 } }!!
        // findContainingItemView goes up from the matched label to its row, so the row's own click
        // handling receives the tap.
        tap(categories.findContainingItemView(simple)!!)

        val gridIntent = shadowOf(browser).nextStartedActivity
        assertEquals(TemplateGridActivity::class.java.name, gridIntent.component!!.className)
        val grid = Robolectric.buildActivity(TemplateGridActivity::class.java, gridIntent).setup().get()
        // Looks through the whole window for the RecyclerView backed by TemplateAdapter and waits
        // until it exists.
        val list = awaitValue { grid.window.decorView.allViews.filterIsInstance<RecyclerView>().firstOrNull { it.adapter is TemplateAdapter } }!!
        val adapter = list.adapter as TemplateAdapter
        awaitValue { adapter.currentList.takeIf { it.isNotEmpty() } }
        // The grid lists Simple's templates as 104, 102, 103, which is not the order the search
        // returned at 326.
        assertEquals(listOf("104", "102", "103"), adapter.currentList.map { it.templateModel.id })

        // 102 is a plain template: it opens in the editor.
        val card = awaitFrames { list.findViewHolderForAdapterPosition(1)?.itemView }!!
        // Position 1 holds 102, as the expected order at 355 shows.
        tap(card.findViewById(R.id.templateContainer))
        // nextStartedActivity is re-read on each poll until the tap's intent appears.
        val editor = awaitValue { shadowOf(grid).nextStartedActivity }
        assertEquals(DrasaLorActivity::class.java.name, editor!!.component!!.className)
    }

    @Test
    fun aBrowsedTemplateIsPreviewed_andOpensInTheEditor() {
        val browser = Robolectric.buildActivity(TemplateBrowseActivity::class.java, openedFromHome { openTemplateBrowser() }).setup().get()
        val feed = browser.supportFragmentManager.findFragmentByTag("template_list")!!
        val categories = feed.requireView().findViewById<SuperRecyclerView>(R.id.collage_categories_list).recyclerView
        val templates = awaitFrames {
            categories.getChildAt(0)?.findViewById<SuperRecyclerView>(R.id.templateRecyclerView)?.recyclerView?.takeIf { it.childCount > 0 }
        }
        // Waits for the first template card to have a height, then taps its topCard.
        tap(awaitFrames { templates!!.getChildAt(0).findViewById<View>(R.id.topCard).takeIf { it.height > 0 } }!!)

        val previewIntent = shadowOf(browser).nextStartedActivity
        assertEquals(TemplateCarouselPreviewActivity::class.java.name, previewIntent.component!!.className)
        val preview = Robolectric.buildActivity(TemplateCarouselPreviewActivity::class.java, previewIntent).setup().get()
        // The carousel's first item must be laid out before the call-to-action is tapped.
        awaitFrames { preview.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0) }
        tap(awaitFrames { preview.findViewById<View>(R.id.ctaButton).takeIf { it.width > 0 } }!!)

        var editor: Intent? = null
        // The local await returns nothing, so the started intent is kept in the captured variable.
        await { editor = shadowOf(preview).nextStartedActivity; editor != null }
        assertEquals(DrasaLorActivity::class.java.name, editor!!.component!!.className)
    }
}
