package com.garviria.renrenex.editor.layoutpicker.view.background

import android.app.Application
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import background.BackgroundBundle
import background.BackgroundPickerItem
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerIds
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerSizes
import com.garviria.renrenex.editor.pickers.BackgroundPickerPresenter
import com.garviria.renrenex.editor.protocol.AndroidEditorEnvironment
import com.garviria.renrenex.editor.protocol.EditorEnvironment
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.Collage
import com.garviria.util.android.AppHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import android.os.Looper
import testsupport.AppKoin
import testsupport.TestEditor

/**
 * The editor's background picker: the background picker opened through the editor's manipulator
 * factory shows the bundle's backgrounds in the background picker view, and tapping one applies
 * it to the collage; a colour cell's dropper takes the tint of the colour it is bound to.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BackgroundPickerViewTest {

    private val context = RuntimeEnvironment.getApplication()
    private val bundle = BackgroundBundle("com.test.bg.paper", true, true, false, false, false, "file:///paper.png")
    private val items = listOf("paper_a", "paper_b", "paper_c").map {
        BackgroundPickerItem(Background.fromUrl("file:///bg/com.test.bg.paper/$it.jpg"), "", bundle.bundleId)
    }

    @Before
    fun start() {
        AppKoin.start(context)
        EditorEnvironment.environment = AndroidEditorEnvironment(context)
        // The app holder and the image loader the thumbnails load through, started as the app's
        // start-up does.
        AppHolder.init(context)
        ElroDor.init(context)
    }

    @After
    fun stop() = AppKoin.stop()

    @Test
    fun tappingABackgroundAppliesItToTheCollage() {
        val collage = Collage.create(600, 600, Background.transparent)
        val editor = TestEditor.create(context, collage, TestEditor.bundles(bundle, items))
        val factory = editor.manipulatorProvider
        editor.collageManipulator.start()

        val picker = factory.createBackgroundPicker() as BackgroundPickerPresenter
        picker.start()

        val view = BackgroundPickerView(context, null, 0)
        view.bind(picker.backgroundPickerWidget)
        view.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY)
        )
        view.layout(0, 0, 1080, 400)
        shadowOf(Looper.getMainLooper()).idle()

        // The bundle's three backgrounds are shown; the second one is tapped.
        val list = view.findViewById<androidx.recyclerview.widget.RecyclerView>(
            com.garviria.renrenex.editor.layoutpicker.LayoutPickerIds.primaryList
        )
        assertEquals(3, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(1)!!.itemView
            .findViewById<View>(com.garviria.renrenex.editor.layoutpicker.LayoutPickerIds.checkable_view)
            .performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(items[1].background.url, collage.background.url)
    }

    @Test
    fun aRecycledColourCellTintsItsDropperForItsNewColour() {
        // A white and a black swatch: the dropper on white takes the stroke colour, on black white.
        val controller = BackgroundEpoxyControllerNew(null, ElroDor.newResourcerManager(), context)
        controller.setData(listOf(Color.WHITE, Color.BLACK).map { BackgroundPickerItem.fromColor(it) }, null)
        shadowOf(Looper.getMainLooper()).idle()
        val adapter = controller.adapter
        val list = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context) }
        val cells = (0..1).map { adapter.createViewHolder(list, adapter.getItemViewType(it)) }
        val droppers = cells.map { cell ->
            TintProbe().also { cell.itemView.findViewById<ImageView>(LayoutPickerIds.dropper_icon).setImageDrawable(it) }
        }
        adapter.onBindViewHolder(cells[0], 0)
        adapter.onBindViewHolder(cells[1], 1)

        // The black swatch's cell is recycled and bound to the white swatch.
        adapter.onViewRecycled(cells[1])
        adapter.onBindViewHolder(cells[1], 0)
        assertEquals(context.getColor(LayoutPickerSizes.imageStroke), droppers[1].tint)
    }

    /** A drawable that keeps the tint it is last given. */
    private class TintProbe : ColorDrawable() {
        var tint: Int? = null

        override fun setTintList(tint: ColorStateList?) {
            this.tint = tint?.defaultColor
        }
    }
}
