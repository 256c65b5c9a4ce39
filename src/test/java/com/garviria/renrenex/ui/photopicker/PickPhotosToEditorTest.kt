package com.garviria.renrenex.ui.photopicker

import android.app.Application
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.home.HomeNavigator
import com.garviria.renrenex.model.ImageInfo
import com.garviria.renrenex.multipage.DrasaLorActivity
import com.garviria.renrenex.photopicker.view.MediaPickerAdapter
import com.garviria.renrenex.photopicker.view.MediaPickerItem
import com.garviria.renrenex.translator.CollageCache
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parametersOf
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.android.controller.ActivityController
import testsupport.AppKoin
import testsupport.TestEditor
import testsupport.DeviceGallery
import testsupport.UserCollage
import testsupport.UserCollage.Companion.image
import testsupport.await
import testsupport.awaitFrames
import testsupport.tap

/**
 * Home's "pick photos" opens the picker on the device's MediaStore photos; two photos
 * picked and confirmed open the editor (DrasaLorActivity) on a collage of them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PickPhotosToEditorTest {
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

    @Test
    fun twoPickedPhotosOpenTheEditor() {
        (1L..4L).forEach { gallery.addImage(it, "camera") }
        val picker = openPickerFromHome().get()

        val tiles = UserCollage.pickerTiles(picker, 4)
        assertNotNull("the gallery tab's first screen shows the device's four photos", tiles)
        // Two of them tapped, each then shown with its tick.
        val picked = tiles!!.take(2).map { ((it.bindingAdapter as MediaPickerAdapter).peek(it.bindingAdapterPosition) as MediaPickerItem.Media).media.url }
        // Each tick comes with the grid's next page of items, which the picker builds off the main
        // thread; the second photo is tapped once the first shows its tick.
        for (ticks in listOf(listOf(true, false, false, false), listOf(true, true, false, false))) {
            tap(UserCollage.pickerTiles(picker, 4)!![ticks.count { it } - 1].image)
            assertNotNull("the tapped photos show their ticks", awaitFrames { UserCollage.pickerTiles(picker, 4)?.map { it.image.isChecked }?.takeIf { it == ticks } })
        }
        tap(picker.findViewById(R.id.done_button))

        val editor = await { shadowOf(picker).peekNextStartedActivity() }
        assertEquals(DrasaLorActivity::class.java.name, editor!!.component!!.className)
        assertEquals(picked.toSet(), editor.getParcelableArrayListExtra<ImageInfo>("params_photo_infos")!!.map { it.url }.toSet())

        // The editor starts from that intent, stays open, and its collage holds the two photos.
        val editorScreen = Robolectric.buildActivity(DrasaLorActivity::class.java, editor).setup()
        val cache = GlobalContext.get().get<CollageCache>()
        val shown = await {
            val state = Bundle().also { editorScreen.saveInstanceState(it) }
            state.takeIf { it.containsKey("collage_json_file") }?.let { cache.restore(it).unflaggedScraps }
                ?.takeIf { it.size == 2 }
        }
        assertFalse("the editor stays open", editorScreen.get().isFinishing)
        assertEquals(picked.toSet(), shown!!.map { it.image.url }.toSet())
    }

    @Test
    fun aTappedTileIsUpdatedInPlace() {
        (1L..2L).forEach { gallery.addImage(it, "camera") }
        val picker = openPickerFromHome().get()
        val tile = UserCollage.pickerTiles(picker)!!.first()
        // The tick comes as a change of the tile, not as the tile taken out and put back in.
        val moved = mutableListOf<String>()
        tile.bindingAdapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { moved += "removed $positionStart" }
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { moved += "inserted $positionStart" }
        })
        tap(tile.image)
        assertNotNull(awaitFrames { UserCollage.pickerTiles(picker)?.takeIf { tiles -> tiles.any { it.image.isChecked } } })
        assertEquals(emptyList<String>(), moved)
    }

    @Test
    fun aPickerRebuiltAfterARotationTitlesTheTabPicked() {
        val picker = openPickerFromHome()
        // The device turns, so the picker is built again from its saved state.
        picker.recreate()

        val tabs = picker.get().findViewById<TabLayout>(R.id.indicator)
        val videos = context.getString(R.string.photo_tab_video)
        tap(awaitFrames { (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.single { it.text == videos }.view.takeIf { it.width > 0 } }!!)
        assertEquals(context.getString(R.string.photos_from_video), picker.get().findViewById<TextView>(R.id.title_text).text)
    }

    /** The picker built from the intent that Home starts for a new collage. */
    private fun openPickerFromHome(): ActivityController<PhotoPickerActivity> {
        val home = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val page = Fragment()
        home.supportFragmentManager.beginTransaction().add(page, "page").commitNow()
        GlobalContext.get().get<HomeNavigator> { parametersOf(page) }.openFastModeEditor()
        return Robolectric.buildActivity(PhotoPickerActivity::class.java, shadowOf(home).nextStartedActivity).setup()
    }
}
