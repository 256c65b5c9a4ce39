package com.garviria.renrenex.editor.util

import android.app.Application
import com.garviria.common.CBPositioning
import com.garviria.common.CBRectF
import com.garviria.common.CBSizeF
import com.garviria.renrenex.editor.protocol.AndroidEditorEnvironment
import com.garviria.renrenex.editor.protocol.EditorEnvironment
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.CollageGridModel
import com.garviria.renrenex.model.collage.CollageSlot
import com.garviria.renrenex.model.collage.TagModel
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The collage rules the editor's util applies: removing a slot renumbers the placed scraps,
 * scraps go to slots in the order of their bottoms against the slots' aspect ratios, the echo
 * type of a collage comes from its echo tag, photos of one size spread to different places, and
 * photos laid out in a grid each get the slot the grid was chosen with for them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CollageUtilsTest {
    private class TestScrap : BaseScrapModel("test")

    private fun threeSlotCollage(): Collage = Collage.create(900, 300, Background.transparent).apply {
        grid = CollageGridModel(
            mutableListOf(
                CollageSlot.create(0f, 0f, 1 / 3f, 1f),
                CollageSlot.create(1 / 3f, 0f, 1 / 3f, 1f),
                CollageSlot.create(2 / 3f, 0f, 1 / 3f, 1f),
            ),
            gridName = "test"
        )
    }

    @Test
    fun removingASlotEmptiesItsScrapAndShiftsTheLaterOnes() {
        val collage = threeSlotCollage()
        val scraps = (0..2).map { slot -> TestScrap().also { it.frameSlotNumber = slot; collage.addScrap(it) } }

        collage.removeSlot(1)

        assertEquals(2, collage.grid.slots.size)
        assertEquals(listOf(0, -1, 1), scraps.map { it.frameSlotNumber })
    }

    @Test
    fun scrapsAreMatchedToSlotsByBottomAndAspectRatio() {
        val grid = CollageGridModel(
            mutableListOf(
                CollageSlot.create(0f, 0f, 1f, 0.5f),   // wide: ratio 2
                CollageSlot.create(0f, 0.5f, 0.5f, 0.5f), // square: ratio 1
                CollageSlot.create(0.5f, 0.5f, 0.5f, 0.5f),
            ),
            gridName = "test"
        )
        fun scrapAt(y: Float) = TestScrap().apply {
            size = CBSizeF(100f, 100f)
            positioning = CBPositioning(50f, y, 0f, 1f, 0)
        }
        val low = scrapAt(500f)
        val high = scrapAt(100f)
        val extra = scrapAt(900f)

        // Slot 1 is left out: the kept slots 0 and 2 are renumbered 0 and 1; sorted by ratio the
        // square one (1) comes first and takes the highest scrap.
        val map = mapScrapsToSlots(listOf(low, high, extra), grid, setOf(1))

        assertEquals(1, map[high])
        assertEquals(0, map[low])
        assertEquals(-1, map[extra])
    }

    @Test
    fun echoTypeFollowsTheEchoTag() {
        val collage = Collage.create(100, 100, Background.transparent)
        assertEquals("unknown", collage.getEchoType())

        collage.tags.add(TagModel(TagModel.TYPE_ECHO, mapOf("root_id" to "7", "parent_id" to "7")))
        assertEquals("echo", collage.getEchoType())

        collage.tags.clear()
        collage.tags.add(TagModel(TagModel.TYPE_ECHO, mapOf("root_id" to "7", "parent_id" to "9")))
        assertEquals("re-echo", collage.getEchoType())
    }

    @Test
    fun photosOfOneSizeAreSpreadToDifferentPlaces() {
        EditorEnvironment.environment = AndroidEditorEnvironment(RuntimeEnvironment.getApplication())

        val rects = PhotoSpreadLayout.spreadPhotos(List(3) { CBSizeF(200f, 150f) }, CBRectF(0f, 0f, 900f, 900f), null)

        assertEquals(3, rects.distinct().size)
    }

    @Test
    fun aWidePhotoAmongTallOnesGetsTheWideSlot() {
        val sizes = listOf(CBSizeF(800f, 400f), CBSizeF(300f, 600f), CBSizeF(300f, 600f))

        val rects = PhotoSpreadLayout.layoutPhotos(sizes, CBRectF(0f, 0f, 1000f, 800f))

        // The layout chosen for these photos has one wide slot across the top, over two tall ones.
        assertEquals(CBRectF(0f, 0f, 1000f, 300f), rects[0])
    }
}
