/*
 * Each model is built directly from CollageGridProvider's regular and fallback grids for a 1000 by
 * 1000 canvas, given a fixed canvas size stream, and starts with the first non-empty grid
 * selected. The tests read the first published options list and watch selections with a test
 * observer. They then select by index.
 */
package com.garviria.renrenex.editor.layoutpicker.domain

import android.app.Application
import com.garviria.common.CBRectF
import com.garviria.common.CBSize
import com.garviria.common.CBSizeF
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The editor's grid picker, fed by the app's own grid provider as the layout picker factory feeds
 * it: for N photos it offers grids of N slots (plus freestyle and the more button), and picking one
 * publishes that grid.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LayoutPickerModelTest {

    private val canvas = CBRectF(0f, 0f, 1000f, 1000f)
    private val provider = CollageGridProvider()

    private fun modelFor(photoCount: Int): LayoutPickerModel {
        // The photos alternate between landscape (1200 by 800) and portrait (800 by 1200),
        // starting with landscape.
        val photos = (0 until photoCount).map { if (it % 2 == 0) CBSizeF(1200f, 800f) else CBSizeF(800f, 1200f) }
        val grids = provider.generateGrids(canvas, photos)
        val fallback = provider.generateFallbackGrids(canvas, photos)
        // The initial selection is the first non-empty grid, looked for in the regular grids first
        // and then in the fallback ones.
        return LayoutPickerModel(
            photoCount,
            grids,
            fallback,
            Observable.just(CBSize(1000, 1000)),
            (grids + fallback).first { !it.isEmpty() }
        )
    }

    @Test
    fun offersGridsForTheNumberOfPhotos_andPublishesThePickedOne() {
        for (count in 1..6) {
            val model = modelFor(count)
            val options = model.options.blockingFirst()
            val grids = options.filter { it.optionType == TorviVexOption.OptionType.Grid }
            assertTrue("$count photos: some grids", grids.isNotEmpty())
            grids.forEach { assertEquals("$count photos: ${it.gridModel!!.gridName}", count, it.gridModel!!.slotCount) }
            // For one to six photos the more button closes the list.
            assertEquals(TorviVexOption.OptionType.MoreButton, options.last().optionType)

            val picked = options.indexOfLast { it.optionType == TorviVexOption.OptionType.Grid }
            // The observer subscribes before the pick, so the single published value must come
            // from this pick.
            val published = model.selections.test()
            model.selectSuggestedOption(picked)
            val selection = published.values().single()
            assertEquals(picked, selection.index)
            // equalsLayout compares the layouts themselves, not the objects.
            assertTrue(selection.option.gridModel!!.equalsLayout(options[picked].gridModel))
            assertTrue(model.selectedOptions.blockingFirst().matchesGridModel(options[picked].gridModel!!))
        }
    }

    @Test
    fun manyPhotos_fullListDropsGridsWithMoreSlotsThanPhotos_andHasNoMoreButton() {
        val model = modelFor(21)
        assertTrue(model.fullOptions.isNotEmpty())
        // An empty grid, which has no slots, is allowed.
        model.fullOptions.forEach { assertTrue(it.gridModel!!.isEmpty() || it.gridModel!!.slotCount <= 21) }
        assertTrue(model.options.blockingFirst().none { it.optionType == TorviVexOption.OptionType.MoreButton })
        // An index outside the list picks nothing.
        val published = model.selections.test()
        // An index equal to the size is one past the end.
        model.selectFullOption(model.fullOptions.size)
        published.assertNoValues()
    }
}
