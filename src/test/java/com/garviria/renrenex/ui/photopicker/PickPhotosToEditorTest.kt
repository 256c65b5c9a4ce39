package com.garviria.renrenex.ui.photopicker

import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.home.HomeNavigator
import com.garviria.renrenex.model.ImageInfo
import com.garviria.renrenex.multipage.DrasaLorActivity
import com.garviria.renrenex.translator.CollageCache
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
import testsupport.AppKoin
import testsupport.TestEditor
import testsupport.DeviceGallery
import testsupport.UserCollage
import testsupport.await

/**
 * Job 2: Home's "pick photos" opens the picker on the device's MediaStore photos; two photos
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
        val first = gallery.addImage(1, "camera")
        val second = gallery.addImage(2, "camera")
        // The picker intent as Home builds it.
        val home = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val page = Fragment()
        home.supportFragmentManager.beginTransaction().add(page, "page").commitNow()
        GlobalContext.get().get<HomeNavigator> { parametersOf(page) }.openFastModeEditor()
        val pickerIntent = shadowOf(home).nextStartedActivity
        val picker = Robolectric.buildActivity(PhotoPickerActivity::class.java, pickerIntent).setup().get()

        val tiles = UserCollage.pickerTiles(picker)
        assertNotNull("the gallery tab shows the device's two photos", tiles)
        tiles!!.forEach {
            it.itemView.findViewById<View>(R.id.checkableImage).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        picker.findViewById<View>(R.id.done_button).performClick()

        val editor = await { shadowOf(picker).peekNextStartedActivity() }
        assertEquals(DrasaLorActivity::class.java.name, editor!!.component!!.className)
        val photos = editor.getParcelableArrayListExtra<ImageInfo>("params_photo_infos")!!
        assertEquals(setOf(first.toString(), second.toString()), photos.map { it.url }.toSet())

        // The editor starts from that intent, stays open, and its collage holds the two photos.
        val editorScreen = Robolectric.buildActivity(DrasaLorActivity::class.java, editor).setup()
        val cache = GlobalContext.get().get<CollageCache>()
        val shown = await {
            val state = Bundle().also { editorScreen.saveInstanceState(it) }
            state.takeIf { it.containsKey("collage_json_file") }?.let { cache.restore(it).unflaggedScraps }
                ?.takeIf { it.size == 2 }
        }
        assertFalse("the editor stays open", editorScreen.get().isFinishing)
        assertEquals(setOf(first.toString(), second.toString()), shown!!.map { it.image.url }.toSet())
    }
}
