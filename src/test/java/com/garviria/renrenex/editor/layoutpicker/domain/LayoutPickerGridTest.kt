/*
 * Before each test the app's Koin modules are started and an Android editor environment is set,
 * and both are torn down after the test. The test builds a collage of three photos and an editor
 * over it. It then takes a PickerFactory from ServiceLocator, with that editor as its argument,
 * and starts the grid tab's picker. The first list of options the picker publishes is checked, and
 * one option is picked through selectSuggestedOption.
 */
package com.garviria.renrenex.editor.layoutpicker.domain

import android.app.Application
import com.garviria.common.CBPositioning
import com.garviria.common.CBSizeF
import com.garviria.renrenex.editor.protocol.AndroidEditorEnvironment
import com.garviria.renrenex.editor.protocol.EditorEnvironment
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.util.ServiceLocator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import testsupport.AppKoin
import testsupport.TestEditor

/**
 * The layout picker's grid tab, built by the PickerFactory that Koin gives for an editor (as
 * EditorPickerViewController asks for it), offers grids with a slot for each photo of the collage,
 * and picking one puts every photo in its own slot.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LayoutPickerGridTest {

    @Before
    fun setUp() {
        AppKoin.start(RuntimeEnvironment.getApplication())
        EditorEnvironment.environment = AndroidEditorEnvironment(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() = AppKoin.stop()

    @Test
    fun gridTabOffersLayoutsForThePhotosAndPlacesEveryPhotoInASlot() {
        val collage = Collage.create(600, 600, Background.transparent)
        // The three 400 by 300 photos are drawn at half scale, centred at x 100, 250 and 400, each
        // with its own z from 1 to 3.
        repeat(3) { i ->
            collage.addScrap(ImageScrapModel.createEmpty().apply {
                size = CBSizeF(400f, 300f)
                positioning = CBPositioning(100f + 150f * i, 300f, 0f, 0.5f, i + 1)
            })
        }
        val editor = TestEditor.create(RuntimeEnvironment.getApplication(), collage)
        val factory = ServiceLocator.get(PickerFactory::class.java, editor)
        val gridPicker = factory.createContainerPicker(TabPickerContainer(LayoutType.Grid, false))
        gridPicker.start()

        val options = gridPicker.torviVexWidget.options.blockingFirst()
        // Options with no grid, or with an empty one, are not grid layouts and are left out.
        val offered = options.mapNotNull { it.gridModel }.filter { it.slotCount > 0 }
        assertTrue(offered.isNotEmpty())
        assertTrue(offered.all { it.slotCount == 3 })

        // The `?: 0` keeps options with no grid from matching, so the first option that has real
        // slots is picked.
        gridPicker.torviVexWidget.selectSuggestedOption(options.indexOfFirst { (it.gridModel?.slotCount ?: 0) > 0 })

        assertEquals(3, editor.collage.grid.slotCount)
        // Sorted, the slot numbers are exactly 0, 1 and 2, so no two photos share a slot.
        assertEquals(listOf(0, 1, 2), editor.collage.scraps.map { it.frameSlotNumber }.sorted())
    }
}
