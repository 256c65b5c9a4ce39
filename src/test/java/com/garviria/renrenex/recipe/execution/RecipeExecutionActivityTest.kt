package com.garviria.renrenex.recipe.execution

import android.app.Application
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.garviria.renrenex.collageview.CollageView
import com.garviria.renrenex.editor.protocol.EditorProtocol
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.model.TemplateProject
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.renrenex.multipage.DrasaLorActivity
import com.garviria.renrenex.photopicker.view.MediaViewHolder
import com.garviria.renrenex.ui.photopicker.PhotoPickerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testsupport.AppKoin
import testsupport.DeviceGallery
import testsupport.TestEditor
import testsupport.await

/**
 * Job 19's path: a template whose recipe asks for two photos for its two slots, opened as the app
 * opens a template (EditorProtocol), runs the recipe screen, which asks the picker for the photos;
 * the editor then opens on the template with a picked photo in each slot and no other photo scraps.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RecipeExecutionActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    private val gallery = DeviceGallery()

    @Before
    fun setUp() {
        TestEditor.startScreens(context)
    }

    @After
    fun tearDown() {
        AppKoin.stopAppStart()
        gallery.close()
    }

    private fun slot(id: Int, x: Int) = """{"scrap_type": "image", "id": $id, "is_placeholder": true,
        "position": {"point": {"x": $x, "y": 300}, "angle": 0, "scale": 1, "z": $id},
        "size": {"width": 300, "height": 600}, "image": {"source_url": ""}}"""

    /** A page struct as the back end serves it, with its recipe beside the collage. */
    private val struct = """{"collage": {"id": 7, "version": 3, "width": 600, "height": 600,
        "is_renrenex_template": true, "background": {"url": "color://ffffff"}, "scraps": [${slot(1, 150)}, ${slot(2, 450)}]},
        "recipe": {"name": "two photos", "instructions": [{"name": "select_photos", "selection_limit": {"min": 2, "max": 2}},
        {"name": "replace_placeholders", "placeholder_ids": ["1", "2"]}]}}"""

    @Test
    fun aTemplatesRecipeRunsThePickerAndOpensTheEditorWithThePickedPhotos() {
        val photos = setOf(gallery.addImage(1, "camera").toString(), gallery.addImage(2, "camera").toString())
        val template = TemplateProject(7, "", "", null, 600, 600, false, listOf(TemplateProject.Page("", "", null, true, struct)))
        val start = GlobalContext.get().get<EditorProtocol>().createEditorIntent(context, template, "template").blockingGet()
        val recipe = Robolectric.buildActivity(RecipeExecutionActivity::class.java, start).setup().get()

        // The recipe asks the picker for the photos; two are picked.
        val pick = await { shadowOf(recipe).peekNextStartedActivityForResult() }!!.intent
        val picker = Robolectric.buildActivity(PhotoPickerActivity::class.java, pick).setup().get()
        val tiles = await {
            picker.findViewById<RecyclerView>(R.id.recyclerView)?.let { list ->
                (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }
                    .filterIsInstance<MediaViewHolder>().takeIf { it.size == 2 }
            }
        }!!
        tiles.forEach {
            it.itemView.findViewById<View>(R.id.checkableImage).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        picker.findViewById<View>(R.id.done_button).performClick()
        val picked = await { shadowOf(picker).resultIntent.takeIf { picker.isFinishing } }!!
        shadowOf(recipe).clearNextStartedActivities()
        shadowOf(recipe).receiveResult(pick, shadowOf(picker).resultCode, picked)

        // The editor opens on the template, and the picked photos are in its collage.
        val editorIntent = await { shadowOf(recipe).peekNextStartedActivity() }!!
        val editor = Robolectric.buildActivity(DrasaLorActivity::class.java, editorIntent).setup().get()
        val collage = await { editor.findViewById<CollageView>(R.id.collage_canvas).drasaLorWidget }!!.collage
        val urls = collage.scraps.filterIsInstance<ImageScrapModel>().map { it.id to it.image.url }
        assertEquals(setOf("1", "2"), urls.map { it.first }.toSet())
        assertEquals(photos, urls.map { it.second }.toSet())
    }
}
