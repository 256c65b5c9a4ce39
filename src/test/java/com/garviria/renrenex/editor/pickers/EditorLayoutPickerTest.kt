package com.garviria.renrenex.editor.pickers

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.allViews
import androidx.recyclerview.widget.RecyclerView
import com.garviria.common.CBSize
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerIds
import com.garviria.renrenex.editor.layoutpicker.domain.CanvasSizePicker
import com.garviria.renrenex.editor.layoutpicker.domain.FastModeLayoutPickerModel
import com.garviria.renrenex.editor.layoutpicker.domain.LayoutPickerModel
import com.garviria.renrenex.editor.layoutpicker.domain.LayoutType
import com.garviria.renrenex.editor.layoutpicker.domain.TabPickerContainer
import com.garviria.renrenex.editor.layoutpicker.domain.TorviVexOption
import com.garviria.renrenex.editor.layoutpicker.view.LayoutPickerContainerView
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.renrenex.start.StartApplication
import com.garviria.widget.view.CheckableImageView
import kotlin.math.abs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import testsupport.AppKoin
import testsupport.UserCollage
import testsupport.awaitFrames
import testsupport.tap

/**
 * Home's create button, two photos picked, the editor opened by the picker's intent. The fast
 * layouts: the editor starts on the layout picker's Auto tab, whose layouts are made from the photos,
 * the first applied. The layouts and grids: once those are closed, the adder bar's Layout item.
 * The layout picker shows under the canvas; its Grid tab lists the grids for the photos and one tapped
 * puts each photo in a slot of that grid, its Canvas size tab resizes the collage, and its done button
 * closes it and brings the adder bar back.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartApplication::class)
class EditorLayoutPickerTest {
    private val app = RuntimeEnvironment.getApplication() as StartApplication
    private val user = UserCollage(app)

    @After
    fun tearDown() {
        user.close()
        AppKoin.stopAppStart()
        app.server.stop()
    }

    /** The list's item at [position], scrolled to and laid out by the window. */
    private fun RecyclerView.item(position: Int): View {
        scrollToPosition(position)
        return awaitFrames { findViewHolderForAdapterPosition(position) }!!.itemView
    }

    @Test
    fun pickedPhotosOpenTheEditorOnTheFastLayouts_theFirstApplied() {
        val picker = user.openFastLayouts()
        val widget = user.editor
        val tabs = widget.state.filterIsInstance<TabPickerContainer>().single()
        val layouts = tabs.state.filterIsInstance<FastModeLayoutPickerModel>().single()
        // The layout picker opens on its Auto tab in place of the adder bar.
        assertEquals(LayoutType.Auto, tabs.tabSubject.value)
        assertFalse(user.screen.get().findViewById<View>(R.id.adder_recycler_view).isShown)

        // Its layouts are made from the two photos; the first is preselected and shown checked.
        val options = layouts.getOptionsWithSelectionState().blockingFirst()
        options.forEach { option -> assertEquals(user.photos.toSet(), option.collage.scraps.map { (it as ImageScrapModel).image.url }.toSet()) }
        assertEquals(0, layouts.getSelectedIndex())
        val list = picker.allViews.filterIsInstance<RecyclerView>().single { it.isShown }
        awaitFrames { list.item(0).findViewById<CheckableImageView>(LayoutPickerIds.collageThumbnail).takeIf { it.isChecked } }!!

        // It is applied: the collage takes its grid, a photo in each slot.
        assertTrue(widget.collage.grid.equalsLayout(options[0].collage.grid))
        assertEquals(listOf(0, 1), widget.collage.scraps.map { it.frameSlotNumber }.sorted())
    }

    @Test
    fun theLayoutItemOpensThePicker_whoseGridAndCanvasSizeChangeTheCollage() {
        val widget = user.openEditor()
        val editor = user.screen.get()
        val collage = widget.collage

        // The adder bar's first item, Layout, tapped, opens the layout picker below the canvas.
        val adder = editor.findViewById<RecyclerView>(R.id.adder_recycler_view)
        val item = adder.item(0)
        assertTrue(item.allViews.any { it is TextView && it.text == app.getString(R.string.adder_layout) })
        tap(item)
        val shown = editor.findViewById<ViewGroup>(R.id.view_picker_container)
        val picker = awaitFrames { shown.allViews.filterIsInstance<LayoutPickerContainerView>().firstOrNull() }!!
        assertFalse(adder.isShown)
        val tabs = widget.state.filterIsInstance<TabPickerContainer>().single()

        // The Grid tab lists the grids for two photos; one tapped puts each photo in its own slot.
        tap(awaitFrames { picker.findViewById<View>(LayoutPickerIds.tabGrid).takeIf { it.width > 0 } }!!)
        val grids = awaitFrames { tabs.state.filterIsInstance<LayoutPickerModel>().firstOrNull() }!!
        val strip = awaitFrames { picker.findViewById<RecyclerView>(LayoutPickerIds.listA)?.takeIf { it.isShown } }!!
        val options = grids.options.blockingFirst()
        val index = options.indexOfFirst { it.optionType == TorviVexOption.OptionType.Grid && it.gridModel?.slotCount == 2 }
        val grid = options[index].gridModel!!
        tap(strip.item(index))
        awaitFrames { collage.grid.takeIf { it.equalsLayout(grid) } }!!
        val canvas = CBSize(collage.width, collage.height)
        assertEquals(listOf(0, 1), collage.scraps.map { it.frameSlotNumber }.sorted())
        collage.scraps.forEach { assertTrue(grid.getSlot(it.frameSlotNumber).containsPoint(canvas, it.positioning.point)) }

        // The Canvas size tab: another size tapped gives the collage that size's shape.
        tap(awaitFrames { picker.findViewById<View>(LayoutPickerIds.tabSize).takeIf { it.width > 0 } }!!)
        val sizes = awaitFrames { tabs.state.filterIsInstance<CanvasSizePicker>().firstOrNull() }!!.canvasSizes
        val size = sizes.indexOfFirst { !it.matchesRatio(collage.width / collage.height.toFloat()) }
        val sizeList = awaitFrames { picker.findViewById<RecyclerView>(LayoutPickerIds.recyclerCanvasSizeHorizontal)?.takeIf { it.isShown } }!!
        tap(sizeList.item(size))
        assertNotNull(awaitFrames { collage.takeIf { abs(it.width / it.height.toFloat() - sizes[size].aspectRatio) < 0.01f } })

        // The done button closes the picker; the adder bar is back.
        tap(awaitFrames { picker.findViewById<View>(LayoutPickerIds.btnDone).takeIf { it.width > 0 } }!!)
        awaitFrames { adder.takeIf { it.isShown && shown.childCount == 0 } }!!
    }
}
