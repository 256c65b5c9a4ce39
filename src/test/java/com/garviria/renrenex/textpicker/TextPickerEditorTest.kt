package com.garviria.renrenex.textpicker

import android.app.Application
import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.model.ImageInfo
import com.garviria.renrenex.model.collage.scrap.TextScrapModel
import com.garviria.renrenex.multipage.DrasaLorActivity
import com.garviria.renrenex.translator.CollageCache
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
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
import testsupport.TestEditor
import testsupport.DeviceGallery

/**
 * The editor's "Text" item on a collage with a photo: the text picker opens in the picker bar, the
 * typed text goes to a new text scrap, the style tab aligns and outlines it and the colour tab
 * colours it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TextPickerEditorTest {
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

    private fun <T> await(read: () -> T?): T? {
        val end = System.currentTimeMillis() + 10_000
        while (read() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            Thread.sleep(20)
        }
        return read()
    }

    @Test
    fun textAddedFromTheEditorIsTypedAndStyled() {
        val photo = gallery.addImage(1, "camera")
        val intent = DrasaLorActivity.intentForPhotos(
            context, arrayListOf(ImageInfo(photo.toString(), "", 80, 60)), "test", null
        )
        val editor = Robolectric.buildActivity(DrasaLorActivity::class.java, intent).setup()
        val cache = GlobalContext.get().get<CollageCache>()
        fun collage() = Bundle().also { editor.saveInstanceState(it) }
            .takeIf { it.containsKey("collage_json_file") }?.let { cache.restore(it) }
        assertNotNull(await { collage()?.unflaggedScraps?.takeIf { it.size == 1 } })

        // The adder bar's "Text" item.
        val adder = editor.get().findViewById<RecyclerView>(R.id.adder_recycler_view)
        adder.scrollToPosition(4)
        await { adder.findViewHolderForAdapterPosition(4) }!!.itemView.performClick()
        val bar = editor.get().findViewById<ViewGroup>(R.id.view_picker_container)
        val picker = await { bar.getChildAt(0) as? TextPickerToolbarView }!!

        picker.findViewById<EditText>(R.id.text_input).setText("Hello")
        picker.findViewById<View>(R.id.btn_more).performClick()
        val more = await { picker.findViewById<ViewGroup>(R.id.container).getChildAt(0) as? MorePickerView }!!
        more.findViewById<View>(R.id.icon_two).performClick()
        more.findViewById<SwitchCompat>(R.id.switch_toggle).isChecked = true
        // The colour tab's fourth swatch.
        picker.findViewById<View>(R.id.btn_color).performClick()
        val colours = await { picker.findViewById<ViewGroup>(R.id.container).getChildAt(0) as? ColorPickerView }!!
        val swatches = colours.findViewById<RecyclerView>(R.id.recycler_view)
        await { swatches.findViewHolderForAdapterPosition(3) }!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val text = collage()!!.scraps.filterIsInstance<TextScrapModel>().single().textModel
        assertEquals("Hello", text.text)
        assertEquals("left", text.alignment)
        assertTrue(text.hasBorder)
        assertNotEquals(Color.BLACK, text.color.color)
    }
}
