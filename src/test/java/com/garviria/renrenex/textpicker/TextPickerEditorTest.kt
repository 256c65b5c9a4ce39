package com.garviria.renrenex.textpicker

import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.view.allViews
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.garviria.renrenex.collageview.CollageView
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.TextScrapModel
import com.garviria.renrenex.multipage.DrasaLorActivity
import com.garviria.renrenex.start.StartApplication
import fonts.RemoteFontViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import testsupport.AppKoin
import testsupport.awaitFrames
import testsupport.tap
import testsupport.UserCollage

/**
 * From the app's start: Home's create button opens the picker on the device's photos, the two
 * picked open the editor, and its adder's "Text" item opens the text picker in the picker bar. The
 * typed text goes to a new text scrap; a font picked on the font tab, the style tab and a swatch of
 * the colour tab style it, and the input row's done closes the text tool with the text on the collage.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartApplication::class)
class TextPickerEditorTest {
    private val app = RuntimeEnvironment.getApplication() as StartApplication
    private val user = UserCollage(app)

    @After
    fun tearDown() {
        user.close()
        AppKoin.stopAppStart()
        app.server.stop()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Home, as the launcher opens it -> its create button -> the picker -> the device's two photos -> the editor. */
    private fun editorFromHome(): ActivityController<DrasaLorActivity> = user.openEditor().let { user.screen }

    /** The editor's collage as its session holds it (a saved state would mark the screen stopped). */
    private fun collageOf(editor: ActivityController<DrasaLorActivity>): Collage? =
        editor.get().findViewById<CollageView>(R.id.collage_canvas).drasaLorWidget?.collage

    /** The adder bar's "Text" item; the picker bar then shows the text picker. */
    private fun openTextPicker(editor: ActivityController<DrasaLorActivity>): TextPickerToolbarView {
        tap(UserCollage.adderItem(editor.get(), app.getString(R.string.adder_text)))
        val bar = editor.get().findViewById<ViewGroup>(R.id.view_picker_container)
        return awaitFrames { bar.getChildAt(0) as? TextPickerToolbarView }!!
    }

    private inline fun <reified T : View> TextPickerToolbarView.tab(button: Int): T {
        tap(findViewById<View>(button))
        return awaitFrames { findViewById<ViewGroup>(R.id.container).getChildAt(0) as? T }!!
    }

    @Test
    fun textAddedFromTheEditorIsTypedAndGetsAFontAStyleAndAColour() {
        val editor = editorFromHome()
        assertNotNull(awaitFrames { collageOf(editor)?.unflaggedScraps?.takeIf { it.size == 2 } })
        val picker = openTextPicker(editor)
        picker.findViewById<EditText>(R.id.text_input).setText("Grüße aus Kiel")
        idle()
        val typed = collageOf(editor)!!.scraps.filterIsInstance<TextScrapModel>().single().textModel

        // The font tab: the back end's font on the shown page (not yet on the device); picked, it is
        // downloaded and the text gets it.
        val fonts = picker.tab<FontPickerView>(R.id.btn_font)
        val pager = fonts.findViewById<ViewPager2>(R.id.view_pager)
        val page = awaitFrames {
            pager.allViews.filterIsInstance<RecyclerView>().firstOrNull { (it.adapter as? FontPickerAdapter)?.currentList?.any { it.fontItem.fontViewModel is RemoteFontViewModel } == true }
        }!!
        val list = (page.adapter as FontPickerAdapter).currentList
        val font = list.indexOfFirst { it.fontItem.fontViewModel is RemoteFontViewModel }
        page.scrollToPosition(font)
        tap(awaitFrames { page.findViewHolderForAdapterPosition(font) }!!.itemView)
        assertNotNull(awaitFrames { collageOf(editor)!!.scraps.filterIsInstance<TextScrapModel>().single().textModel.font.fontName.takeIf { it == "HandScript" } })

        // The style tab aligns the text left and outlines it.
        val more = picker.tab<MorePickerView>(R.id.btn_more)
        tap(more.findViewById(R.id.icon_two))
        tap(more.findViewById(R.id.switch_toggle))
        // The colour tab's swatch at position 4 (the magic colour is at 0, then the text colours).
        val colours = picker.tab<ColorPickerView>(R.id.btn_color)
        val swatches = colours.findViewById<RecyclerView>(R.id.recycler_view)
        tap(awaitFrames { swatches.findViewHolderForAdapterPosition(4) }!!.itemView)
        idle()
        // The input row's done closes the text tool: the editor's adder bar is back.
        tap(picker.findViewById(R.id.align_center_icon))
        assertNotNull(awaitFrames { editor.get().findViewById<View>(R.id.adder_recycler_view).takeIf { it.isShown } })

        val text = collageOf(editor)!!.scraps.filterIsInstance<TextScrapModel>().single().textModel
        assertEquals("Grüße aus Kiel", text.text)
        assertEquals(list[font].fontItem.fontViewModel.fontName, text.font.fontName)
        assertNotEquals(typed.font.fontName, text.font.fontName)
        assertEquals("left", text.alignment)
        assertTrue(text.hasBorder)
        assertEquals(Color.parseColor("#FFC766"), text.color.color)
    }

    /**
     * A second text after the first was closed with the input row's done: the adder's Text opens the
     * text tool again on the screen, and the style tab's Cancel at the foot of its bar closes it.
     */
    @Test
    fun aSecondTextIsAddedAfterTheFirstIsDone() {
        val editor = editorFromHome()
        assertNotNull(awaitFrames { collageOf(editor)?.unflaggedScraps?.takeIf { it.size == 2 } })
        val adder = editor.get().findViewById<View>(R.id.adder_recycler_view)
        val first = openTextPicker(editor)
        first.findViewById<EditText>(R.id.text_input).setText("Moin")
        idle()
        tap(first.findViewById(R.id.align_center_icon))
        assertNotNull(awaitFrames { adder.takeIf { it.isShown } })

        val second = openTextPicker(editor)
        second.findViewById<EditText>(R.id.text_input).setText("Tschüss")
        idle()
        tap(second.tab<MorePickerView>(R.id.btn_more).findViewById(R.id.primary_button))
        assertNotNull(awaitFrames { adder.takeIf { it.isShown } })
        assertEquals(setOf("Moin", "Tschüss"), collageOf(editor)!!.scraps.filterIsInstance<TextScrapModel>().map { it.textModel.text }.toSet())
    }

    /** A new text is on the collage while its picker is open; closed still empty, it is taken out again. */
    @Test
    fun aNewTextClosedEmptyLeavesNoTextScrap() {
        val editor = editorFromHome()
        assertNotNull(awaitFrames { collageOf(editor)?.unflaggedScraps?.takeIf { it.size == 2 } })
        val picker = openTextPicker(editor)
        assertEquals("", collageOf(editor)!!.scraps.filterIsInstance<TextScrapModel>().single().textModel.text)

        tap(picker.findViewById(R.id.align_center_icon))
        assertNotNull(awaitFrames { collageOf(editor)?.scraps?.takeIf { scraps -> scraps.size == 2 && scraps.none { it is TextScrapModel } } })
    }
}
