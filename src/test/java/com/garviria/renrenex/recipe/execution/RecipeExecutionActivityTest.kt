package com.garviria.renrenex.recipe.execution

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.garviria.renrenex.collageview.CollageView
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.home.HomeActivity
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.renrenex.multipage.DrasaLorActivity
import com.garviria.renrenex.start.StartApplication
import com.garviria.renrenex.ui.photopicker.PhotoPickerActivity
import com.garviria.renrenex.ui.template.TemplateBrowseActivity
import com.garviria.renrenex.ui.template.preview.TemplateCarouselPreviewActivity
import com.malinskiy.superrecyclerview.SuperRecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testsupport.AppKoin
import testsupport.DeviceGallery
import testsupport.UserCollage
import testsupport.await
import testsupport.awaitFrames
import testsupport.tap

/**
 * The recipe path, from the launcher: Home's Create page opens the template browser, where the
 * back end's template 104 (first of "Simple") is previewed; its CTA runs the template's recipe,
 * which asks the picker for two photos; the editor then opens on the template with a picked photo
 * in each of its two placeholders.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartApplication::class)
class RecipeExecutionActivityTest {
    private val app = RuntimeEnvironment.getApplication() as StartApplication
    private val gallery = DeviceGallery()

    @After
    fun tearDown() {
        AppKoin.stopAppStart()
        app.server.stop()
        gallery.close()
    }

    /** The next activity the app starts of [screen]'s class (others started meanwhile are passed over). */
    private fun started(screen: Class<*>): Intent {
        var found: Intent? = null
        await { found = found ?: generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == screen.name }; found }
        return found!!
    }

    @Test
    fun aTemplatesRecipeRunsThePickerAndOpensTheEditorWithThePickedPhotos() {
        val photos = setOf(gallery.addImage(1, "camera").toString(), gallery.addImage(2, "camera").toString())

        // Home's Create page: its feed's template button opens the browser.
        val home = Robolectric.buildActivity(HomeActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        val pager = home.findViewById<ViewPager>(R.id.home_viewpager)
        val create = home.supportFragmentManager.findFragmentByTag("android:switcher:${pager.id}:1")!!
        val feed = create.requireView().findViewById<RecyclerView>(R.id.list_container)
        tap(awaitFrames { feed.findViewById<View>(R.id.templateButton)?.takeIf { it.height > 0 } }!!)
        val browser = Robolectric.buildActivity(TemplateBrowseActivity::class.java, started(TemplateBrowseActivity::class.java)).setup().get()

        // The "Simple" row's first template (104) is previewed, and its CTA opens it.
        val rows = browser.supportFragmentManager.findFragmentByTag("template_list")!!.requireView()
            .findViewById<SuperRecyclerView>(R.id.collage_categories_list).recyclerView
        // The card has its height once its thumbnail has loaded.
        tap(awaitFrames {
            rows.findViewHolderForAdapterPosition(1)?.itemView?.findViewById<SuperRecyclerView>(R.id.templateRecyclerView)
                ?.recyclerView?.getChildAt(0)?.findViewById<View>(R.id.topCard)?.takeIf { it.height > 0 }
        }!!)
        val preview = Robolectric.buildActivity(TemplateCarouselPreviewActivity::class.java, started(TemplateCarouselPreviewActivity::class.java)).setup().get()
        awaitFrames { preview.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0) }
        tap(awaitFrames { preview.findViewById<View>(R.id.ctaButton).takeIf { it.width > 0 } }!!)
        val recipe = Robolectric.buildActivity(RecipeExecutionActivity::class.java, started(RecipeExecutionActivity::class.java)).setup().get()

        // The recipe asks the picker for the photos; two are picked.
        val pick = started(PhotoPickerActivity::class.java)
        val picker = Robolectric.buildActivity(PhotoPickerActivity::class.java, pick).setup().get()
        repeat(2) { tap(UserCollage.pickerTiles(picker)!![it].itemView.findViewById(R.id.checkableImage)) }
        tap(picker.findViewById(R.id.done_button))
        val picked = await { shadowOf(picker).resultIntent.takeIf { picker.isFinishing } }!!
        shadowOf(recipe).receiveResult(pick, shadowOf(picker).resultCode, picked)

        // The editor opens on the template, and the picked photos are in its placeholders.
        val editor = Robolectric.buildActivity(DrasaLorActivity::class.java, started(DrasaLorActivity::class.java)).setup().get()
        val collage = await { editor.findViewById<CollageView>(R.id.collage_canvas).drasaLorWidget }!!.collage
        val urls = collage.scraps.filterIsInstance<ImageScrapModel>().map { it.id to it.image.url }
        assertEquals(setOf("1", "2"), urls.map { it.first }.toSet())
        assertEquals(photos, urls.map { it.second }.toSet())
    }
}
