/*
 * Builds the template picker in two ways, against AppKoin's repositories and a BackendServer per
 * test instance. The first is by hand, as a TemplatePickerStatePresenter over the picker, search
 * and search bar presenters, rendered through WidgetViewFactory. The second is through the
 * PickerFactory that ServiceLocator gives for a TestEditor. Each test resets purchases, starts its
 * presenter, sends a TemplateClickEvent straight to the feed widget instead of tapping a view,
 * waits for the asynchronous load with await, and stops the presenter at the end.
 */
package com.garviria.renrenex.editor.templatepicker.view

import androidx.appcompat.app.AppCompatActivity
import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.viewpager2.widget.ViewPager2
import app.widgetfactory.WidgetViewFactory
import com.garviria.renrenex.api.model.TemplateModel
import com.garviria.renrenex.api.repo.template.TemplateRepository
import com.garviria.renrenex.common.model.Size2
import com.garviria.renrenex.content.store.domain.search.SearchTermRepository
import com.garviria.renrenex.content.store.repository.ImageSearchRepository
import com.garviria.common.CBPositioning
import com.garviria.common.CBSizeF
import com.garviria.renrenex.editor.layoutpicker.domain.LayoutType
import com.garviria.renrenex.editor.layoutpicker.domain.PickerFactory
import com.garviria.renrenex.editor.layoutpicker.domain.TabPickerContainer
import com.garviria.renrenex.editor.protocol.AndroidEditorEnvironment
import com.garviria.renrenex.editor.protocol.EditorEnvironment
import com.garviria.renrenex.editor.templatepicker.domain.TemplatePickerPresenter
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.util.ServiceLocator
import testsupport.TestEditor
import com.garviria.renrenex.editor.templatepicker.domain.TemplatePickerStatePresenter
import com.garviria.renrenex.editor.templatepicker.domain.TemplateSearchBarPresenter
import com.garviria.renrenex.editor.templatepicker.domain.TemplateSearchPresenter
import com.garviria.renrenex.editor.templatepicker.domain.TemplatePickerState
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.util.android.AppHolder
import com.garviria.util.config.ConfigPrefs
import connectivity.ConnectivityMonitor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.billing.StandInBillingClient
import stubs.server.BackendServer
import template.select.TemplateClickEvent
import template.select.TemplateCollageItem
import testsupport.AppKoin
import testsupport.await

/**
 * The editor's template picker as the layout picker's view factory builds it: it shows the back
 * end's template categories, and a template picked in the feed comes out of the combining
 * presenter as a collage to apply; the layout picker's template tab applies it to the editor's collage.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TemplatePickerViewTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * A new server for each test instance, applied to ConfigPrefs in setUp before Koin starts.
     */
    private val server = BackendServer.start()

    @Before
    fun setUp() {
        StandInBillingClient.reset()
        AppHolder.init(context)
        server.applyTo(ConfigPrefs.prefs(context))
        AppKoin.start(context)
    }

    @After
    fun tearDown() {
        AppKoin.stop()
        server.stop()
    }

    @Test
    fun showsTheBackEndsTemplates_andAPickedTemplateComesOutAsACollage() {
        val repository = KoinJavaComponent.get<TemplateRepository>(TemplateRepository::class.java)
        val purchases = KoinJavaComponent.get<PurchaseRepository>(PurchaseRepository::class.java)
        val network = ConnectivityMonitor(context)
        // One ConnectivityMonitor and one SearchTermRepository are handed to every presenter
        // below. The search bar goes both into the picker and search presenters and to the state
        // presenter itself.
        val terms = SearchTermRepository(context.getSharedPreferences("grid-picker", Context.MODE_PRIVATE), network)
        val searchBar = TemplateSearchBarPresenter(repository, terms, network, 2)
        val picker = TemplatePickerStatePresenter(
            TemplatePickerPresenter(searchBar, repository, purchases),
            TemplateSearchPresenter(
                searchBar, repository, KoinJavaComponent.get(ImageSearchRepository::class.java), terms, purchases, network
            ),
            searchBar,
            network
        )
        // An activity built and set up by Robolectric supplies the Context for inflation. The
        // Material Components theme is set before the view is created, as Material widgets require
        // such a theme.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)

        // The factory picks the view from the widget it is given; for this state presenter it must
        // be a TemplatePickerView.
        val view = WidgetViewFactory(activity).createWidgetView(picker)
        assertTrue(view is TemplatePickerView)
        // Both streams are subscribed before start, so nothing emitted while starting is lost.
        var state: TemplatePickerState? = null
        picker.state.subscribe { state = it }
        var applied: TemplateCollageItem? = null
        picker.mergedFeedEvents.subscribe { applied = it }
        // The app's start-up asks billing for the subscription state; the stand-in answers unpaid.
        purchases.reset()
        picker.start()

        // await retries until the state reaches Feed.
        assertEquals(TemplatePickerState.Feed, await { state?.takeIf { it == TemplatePickerState.Feed } })
        val pages = (view as TemplatePickerView).findViewById<ViewPager2>(R.id.view_pager)
        // Idling the main looper runs work posted to the main thread, such as adapter updates,
        // before the pages are counted.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("one feed page per back-end category", 2, pages.adapter?.itemCount)

        val template = TemplateModel(null, "101", "", null, null, Size2(1200, 1200), 2, false)
        // The click goes straight to the feed widget's handler, with a free template and an unpaid
        // user.
        picker.templateFeedWidget.onTemplateClicked(TemplateClickEvent("1", "Friends", template, isVipUser = false))
        // await returns applied once the merged feed stream has set it.
        assertNotNull("the picked template is loaded", await { applied })
        assertEquals("101", applied!!.selection.templateId)
        picker.stop()
    }

    @Test
    fun theTemplateTabAppliesAPickedTemplateToTheEditorsCollage() {
        // The editor environment is set before the collage and the editor are built.
        EditorEnvironment.environment = AndroidEditorEnvironment(context)
        val collage = Collage.create(600, 600, Background.transparent)
        // Two 400×300 photos sit side by side on the 600×600 canvas. They are centred at x 150 and
        // 450 (150 + 300 × i) and y 300, with the last positioning value 1 and 2.
        val photos = (0..1).map { i ->
            ImageScrapModel.createEmpty().apply {
                image.setUrl("file:///sdcard/photo$i.jpg")
                size = CBSizeF(400f, 300f)
                positioning = CBPositioning(150f + 300f * i, 300f, 0f, 0.5f, i + 1)
            }.also(collage::addScrap)
        }
        val editor = TestEditor.create(context, collage)
        // The PickerFactory is looked up with the editor as argument and builds the template tab
        // into a Template-type TabPickerContainer.
        val tab = ServiceLocator.get(PickerFactory::class.java, editor)
            .createTemplatePicker(editor, TabPickerContainer(LayoutType.Template, false))
        // Purchases are reset before the tab starts, the same order as in the first test.
        KoinJavaComponent.get<PurchaseRepository>(PurchaseRepository::class.java).reset()
        tab.start()

        // The same free template "101" is sent through the tab's own picker widget instead of a
        // hand-built presenter.
        val template = TemplateModel(null, "101", "", null, null, Size2(1200, 1200), 2, false)
        tab.templatePickerWidget.templateFeedWidget
            .onTemplateClicked(TemplateClickEvent("1", "Friends", template, isVipUser = false))
        // The template's background, once the apply has run.
        assertNotNull(await { editor.collage.takeIf { "bg_pink" in it.background.url } })
        // The two photos fill the template's two grid slots.
        assertEquals(listOf(0, 1), photos.mapNotNull { editor.collage.getScrap(it.id)?.frameSlotNumber }.sorted())
        // The tab is stopped before tearDown stops Koin and the server.
        tab.stop()
    }
}
