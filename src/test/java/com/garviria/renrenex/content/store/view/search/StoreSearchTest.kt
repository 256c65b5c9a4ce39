/*
 * Runs the app under Robolectric from Home's Store page, through the content search, into a bundle
 * preview and on to the editor, and checks the extras passed at each step and the collage the
 * editor builds. Robolectric records started activities without launching them. So each step reads
 * the recorded intent with started, builds that activity by hand, and passes results back with
 * receiveResult in the order a device would. searchFromStore sets the shared home and searchIntent
 * fields that started and the result hand-off read, so every test calls it first.
 */
package com.garviria.renrenex.content.store.view.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.garviria.renrenex.bundle.model.BundleItem
import com.garviria.renrenex.content.store.view.preview.background.BackgroundBundlePreviewActivity
import com.garviria.renrenex.content.store.view.preview.sticker.StickerBundlePreviewActivity
import com.garviria.renrenex.editor.layoutpicker.view.background.StandaloneBackgroundPickerView
import com.garviria.renrenex.translator.CollageCache
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.renrenex.multipage.DrasaLorActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.core.view.allViews
import androidx.viewpager.widget.ViewPager
import com.garviria.renrenex.google_beta.R
import com.google.android.material.tabs.TabLayout
import com.garviria.renrenex.home.HomeActivity
import com.garviria.renrenex.start.StartApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testsupport.AppKoin
import testsupport.await
import testsupport.awaitFrames
import testsupport.tap
import testsupport.UserCollage

/**
 * From Home's Store page, the search (ContentSearchActivity) finds a free sticker bundle of the back
 * end's stand-in by its title; its preview downloads it, a sticker picked there goes back through the
 * search to Home, and Home opens the editor, which starts with it on its collage. A free background bundle likewise: its preview
 * downloads it and opens the editor on a background picked there.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartApplication::class)
class StoreSearchTest {
    /**
     * The cast gives access to the app's server, which tearDown stops.
     */
    private val app = RuntimeEnvironment.getApplication() as StartApplication

    /**
     * Stops Koin and the server after each test, so the next test starts the app from nothing.
     */
    @After
    fun tearDown() {
        AppKoin.stopAppStart()
        app.server.stop()
    }

    /**
     * Set by searchFromStore. started reads the queue of started intents through Home's shadow, so
     * calling started before searchFromStore throws UninitializedPropertyAccessException.
     */
    private lateinit var home: HomeActivity
    /**
     * Kept so the sticker test can return the search's result to Home against the intent that
     * started it.
     */
    private lateinit var searchIntent: Intent

    /** Home's Store page opens the search (ContentSearchActivity), where [term] is searched. */
    private fun searchFromStore(term: String): ContentSearchActivity {
        // The launcher's intent for the app, so Home is created as a launch would create it; !!
        // fails the test if the package has none.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // setup() takes Home through create, start and resume, so its views exist for the lookups
        // below.
        home = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        val homePager = home.findViewById<ViewPager>(R.id.home_viewpager)
        tap(home.findViewById(R.id.btn_store))
        // The tag a FragmentPagerAdapter gives its page at position 2. That fragment is the Store
        // page, and it exists only once the tap above has switched to it.
        val store = home.supportFragmentManager.findFragmentByTag("android:switcher:${homePager.id}:2")!!
        // The pager slides in its draw pass (computeScroll), which Robolectric's legacy graphics skip: each frame runs it.
        awaitFrames { homePager.computeScroll(); store.requireView().takeIf { IntArray(2).also(it::getLocationInWindow)[0] == 0 } }!!
        // Tapped only after the Store view has settled at x 0; otherwise the tap could land on a
        // page that is still sliding.
        tap(store.requireView().findViewById(R.id.actions_bar))
        searchIntent = started(ContentSearchActivity::class.java)
        val search = Robolectric.buildActivity(ContentSearchActivity::class.java, searchIntent).setup().get()
        val field = search.findViewById<EditText>(R.id.search_input)
        // Typing the term and sending IME_ACTION_SEARCH acts like the keyboard's search key.
        // Results arrive later, so callers wait for rows with awaitFrames.
        field.setText(term)
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        return search
    }

    /** The next activity the app starts of [activity]'s class (others started meanwhile are passed over). */
    private fun started(activity: Class<*>): Intent {
        var found: Intent? = null
        // found is kept once set, so later polls return it instead of draining the queue again.
        // generateSequence pulls intents until the queue yields null and drops those of other
        // classes. With the queue [X, search], X is discarded and search returned. A dropped
        // intent is lost to any later call.
        await { found = found ?: generateSequence { shadowOf(home).nextStartedActivity }.firstOrNull { it.component?.className == activity.name }; found }
        // Fails with a NullPointerException if no intent of that class was recorded.
        return found!!
    }

    /**
     * Looks only at attached children, so a row that is not yet bound or is scrolled out of view
     * gives null. That is why callers poll it.
     */
    private fun RecyclerView.row(title: String) = (0 until childCount).map { getChildAt(it) }
        .firstOrNull { it.findViewById<TextView>(R.id.captionText)?.text == title }

    @Test
    fun aStickerBundleIsFound_previewed_downloaded_andUsedInTheEditor() {
        val search = searchFromStore("Hearts")
        // single() also asserts that exactly one sticker results page is present when the search
        // opens.
        val page = search.supportFragmentManager.fragments.filterIsInstance<BundleSearchFragment>().single()
        val list = page.requireView().findViewById<RecyclerView>(R.id.item_list)
        tap(awaitFrames { list.row("Hearts") }!!)
        val previewIntent = started(StickerBundlePreviewActivity::class.java)
        assertEquals("com.garviria.renrenex.sticker.hearts", previewIntent.getStringExtra("initial_bundle_id"))

        val preview = Robolectric.buildActivity(StickerBundlePreviewActivity::class.java, previewIntent).setup().get()
        // The free bundle's primary button starts its download, which the wait below tracks
        // through isProductPurchased.
        tap(UserCollage.previewPage(preview).findViewById(R.id.primaryButton))
        // Waits until the bundle counts as purchased and the first sticker is laid out, so the tap
        // hits a view that is in place.
        val sticker = awaitFrames {
            UserCollage.previewPage(preview).findViewById<RecyclerView>(R.id.panelItemList).getChildAt(0)
                ?.takeIf { preview.previewBundleViewModel.isProductPurchased("com.garviria.renrenex.sticker.hearts") && !it.isLayoutRequested }
        }
        tap(sticker!!)
        // The selection must be recorded before the use button is tapped; otherwise the result
        // would carry no sticker.
        await { preview.previewBundleViewModel.selectedStickers.value?.firstOrNull() }
        // The use button, which shows the count of stickers picked, lies below the pages.
        val use = awaitFrames { preview.findViewById<View>(R.id.ctaButton).takeIf { it.isShown && !it.isLayoutRequested } }!!
        tap(use)
        // The preview's result goes to the search first, then the search's result to Home. Home
        // reacts by starting the editor, which started picks up next.
        shadowOf(search).receiveResult(previewIntent, Activity.RESULT_OK, shadowOf(preview).resultIntent)
        shadowOf(home).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).resultIntent)

        val editor = started(DrasaLorActivity::class.java)
        // single() asserts that exactly one sticker came back.
        val used = editor.getParcelableArrayListExtra<BundleItem>("result_stickers")!!.single()
        assertTrue(used.sourceUrl(), used.sourceUrl().endsWith("sticker_heart.png"))

        // The editor starts from that intent with the sticker on its collage.
        val editorScreen = Robolectric.buildActivity(DrasaLorActivity::class.java, editor).setup()
        val cache = GlobalContext.get().get<CollageCache>()
        // The editor writes collage_json_file into its saved state only once its collage is
        // stored. The state is saved again on each poll until the restored collage holds an image
        // scrap.
        val scraps = await {
            Bundle().also { editorScreen.saveInstanceState(it) }.takeIf { it.containsKey("collage_json_file") }
                ?.let { cache.restore(it).scraps.filterIsInstance<ImageScrapModel>() }?.takeIf { it.isNotEmpty() }
        }
        assertEquals(listOf(used.sourceUrl()), scraps!!.map { it.image.url })
        assertTrue(scraps.single().isSticker)
    }

    @Test
    fun aBackgroundBundleIsFound_previewed_downloaded_andUsedInTheEditor() {
        val search = searchFromStore("Pastel")
        // Tab 1 is the background results; its fragment is created after the switch, hence the
        // await below.
        tap(search.findViewById<TabLayout>(R.id.content_search_tab_list).getTabAt(1)!!.view)
        val page = await { search.supportFragmentManager.fragments.filterIsInstance<BackgroundBundleSearchFragment>().firstOrNull()?.view }!!
        // As on Home, x 0 means the page has finished sliding in, so the tap lands on the row.
        tap(awaitFrames { page.findViewById<RecyclerView>(R.id.item_list).row("Pastel")?.takeIf { IntArray(2).also(it::getLocationInWindow)[0] == 0 } }!!)
        val previewIntent = started(BackgroundBundlePreviewActivity::class.java)

        val preview = Robolectric.buildActivity(BackgroundBundlePreviewActivity::class.java, previewIntent).setup().get()
        // The card names the bundle by its title and its description, not by its product id.
        val card = UserCollage.previewPage(preview)
        // The first card's title_text and card_title are read in that order and compared with the
        // title and the description.
        assertEquals(listOf("Pastel", "Soft colours"), listOf(R.id.title_text, R.id.card_title).map { card.findViewById<TextView>(it).text.toString() })
        tap(UserCollage.previewPage(preview).findViewById(R.id.primary_button))
        // Waits until the single item reports isOwned, meaning the download finished, before a
        // background is picked.
        await { preview.bundleViewModel.items.value?.singleOrNull()?.takeIf { it.isOwned } }!!
        // Tapping the first background card starts the editor directly, without going back through
        // the search.
        tap(awaitFrames { UserCollage.previewPage(preview).findViewById<RecyclerView>(R.id.card_list).getChildAt(0)?.takeIf { !it.isLayoutRequested } }!!)

        val editor = started(DrasaLorActivity::class.java)
        assertEquals("com.garviria.renrenex.background.pastel", editor.getStringExtra("result_background_bundle_id"))
        val url = editor.getStringExtra("result_background_bundle_url")!!
        assertTrue(url, url.endsWith("bg_pink.png"))

        // The editor starts on a collage with that background, in the background picker.
        val editorScreen = Robolectric.buildActivity(DrasaLorActivity::class.java, editor).setup()
        // The background picker being present shows that the editor opened in that mode.
        assertNotNull(await { editorScreen.get().window.decorView.allViews.filterIsInstance<StandaloneBackgroundPickerView>().firstOrNull() })
        val cache = GlobalContext.get().get<CollageCache>()
        val background = await {
            Bundle().also { editorScreen.saveInstanceState(it) }.takeIf { it.containsKey("collage_json_file") }?.let { cache.restore(it).background.url }
        }
        // The restored collage's background URL must equal the one in the intent's extra.
        assertEquals(url, background)
    }
}
