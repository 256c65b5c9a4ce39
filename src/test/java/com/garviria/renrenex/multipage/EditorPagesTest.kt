package com.garviria.renrenex.multipage

import android.app.Activity
import android.app.Application
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garviria.renrenex.collageview.CollageView
import com.garviria.renrenex.editor.menu.PagesMenuItem
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.multipage.repository.MultiPageScopedRepository
import com.garviria.renrenex.repository.CollageRepository2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowActivity
import permission.PermissionHelper
import testsupport.AppKoin
import testsupport.TestEditor
import testsupport.UserCollage
import testsupport.await
import testsupport.awaitFrames
import testsupport.tap

/**
 * A page is added: in the editor opened on a saved collage, the adder bar's Pages item, tapped,
 * opens the page screen (MultiPageEditorActivity), whose add-page item, tapped, adds a page; its Done
 * tapped, back in the editor the collage has two pages.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EditorPagesTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestEditor.startScreens(context)
    }

    @After
    fun tearDown() = AppKoin.stopAppStart()

    @Test
    fun thePagesScreensAddPageAddsAPageToTheCollage() {
        val collages = GlobalContext.get().get<CollageRepository2>()
        val id = collages.importCollages(listOf(Collage.create(600, 400, Background.lightGray()))).blockingGet().id
        val screen = Robolectric.buildActivity(DrasaLorActivity::class.java, DrasaLorActivity.intentForCollage(context, id, "test")).setup().get()
        val editor = await { screen.findViewById<CollageView>(R.id.collage_canvas).drasaLorWidget }!!
        val pagesAt = await { editor.menu.getItems().getValueOrNull()?.indexOfFirst { it is PagesMenuItem }?.takeIf { it >= 0 } }
        assertNotNull("the adder bar offers Pages", pagesAt)
        // Its item, scrolled to in the adder bar as the screen lays it out, tapped.
        tap(UserCollage.adderItem(screen, context.getString(R.string.adder_pages)))

        // The editor asks for the page screen (after its own storage permission request).
        var request: ShadowActivity.IntentForResult? = null
        await {
            request = request ?: shadowOf(screen).nextStartedActivityForResult
                ?.takeIf { it.intent.component?.className == MultiPageEditorActivity::class.java.name }
            request
        }
        val pageRequest = request!!
        val pages = Robolectric.buildActivity(MultiPageEditorActivity::class.java, pageRequest.intent).setup().get()
        val strip = pages.findViewById<RecyclerView>(R.id.recycler_page_thumbnail)
        val add = awaitFrames {
            // The add-page item ends the strip.
            strip.scrollToPosition(strip.adapter!!.itemCount - 1)
            strip.findViewById<View>(R.id.image_add_page)
        }
        val repository = GlobalContext.get().getScope("MultiPage").get<MultiPageScopedRepository>()
        // A page render that ends later writes back the page list it began with, so the page is added once the
        // first page's preview is rendered.
        assertNotNull(await(30_000) { repository.states.takeIf { it.size == 1 && it[0].imagePath.isNotEmpty() } })
        tap(add!!)
        // The new page is in once its preview is rendered.
        assertNotNull(await(30_000) { repository.states.takeIf { it.size == 2 && it[1].imagePath.isNotEmpty() } })
        tap(pages.findViewById(R.id.btn_complete))
        val result = await { shadowOf(pages).resultIntent.takeIf { pages.isFinishing } }!!
        shadowOf(screen).receiveResult(pageRequest.intent, Activity.RESULT_OK, result)

        assertNotNull(await { editor.collageProjectState.takeIf { it.totalCount == 2 } })
    }

    @Test
    fun anEditorRebuiltOnTheSecondPageStillShowsPageTwoOfTwo() {
        // Storage was granted when the collage was saved; a saved collage of two pages, opened from its share menu
        // on its second page.
        shadowOf(context).grantPermissions(*PermissionHelper.getPermissions(true))
        val pages = listOf(Collage.create(600, 400, Background.lightGray()), Collage.create(600, 400, Background.lightGray()))
        val id = GlobalContext.get().get<CollageRepository2>().importCollages(pages).blockingGet().id
        val screen = Robolectric.buildActivity(DrasaLorActivity::class.java, DrasaLorActivity.intentForReEdit(context, id, 1)).setup()
        assertNotNull(await { screen.get().findViewById<CollageView>(R.id.collage_canvas).drasaLorWidget })
        // The device turns, so the editor is built again from its saved state.
        screen.recreate()

        val indicator = screen.get().findViewById<View>(R.id.page_indicator_view)
        assertEquals("2 / 2", await { indicator.findViewById<TextView>(R.id.page_text).text.toString().takeIf { it.isNotEmpty() } })
    }
}
