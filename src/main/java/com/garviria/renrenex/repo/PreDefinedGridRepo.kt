/*
 * Builds the collage grid layouts offered before any photos are chosen, sized to a square as wide
 * as the screen. The first read of gridsLiveData runs the lazy block, which stores base grids
 * built for no photos in preDefineGrids and then publishes a list of single-slot grids, event
 * grids during the event period, and free-layout grids built for two placeholder photos.
 * preDefineGrids is set only inside that block, so reading it before gridsLiveData throws
 * UninitializedPropertyAccessException.
 */
package com.garviria.renrenex.repo

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.util.insertAfterLast
import collage.grid.GridModels.GridAlgorithm
import collage.grid.GridModels.GridModelBuilder
import collage.grid.GridModels.GridSlotNumberPolicy
import com.garviria.common.CBRectF
import com.garviria.renrenex.model.ImageInfo
import com.garviria.renrenex.model.collage.CollageGridModel
import com.garviria.util.android.AppHolder
import com.garviria.util.config.EventAvailability

class PreDefinedGridRepo {
    /**
     * lazy is synchronized by default, so the screen is measured and the grids are built once, on
     * whichever thread first reads gridsLiveData; assigning value directly requires that this be
     * the main thread.
     */
    private val gridsLazy = lazy {
        MutableLiveData<List<CollageGridModel>>().apply {
            val screenWidth = AppHolder.displayInfo.screenSize.width.toFloat()
            val collageBound = CBRectF(0f, 0f, screenWidth, screenWidth)
            preDefineGrids = generateBaseGrids(collageBound)
            val grids = buildPreDefinedGrids(collageBound, 50)
            value = grids
        }
    }

    private val liveGrids get() = gridsLazy.value

    val gridsLiveData: LiveData<List<CollageGridModel>> get() = liveGrids

    lateinit var preDefineGrids: List<CollageGridModel>
        private set

    /**
     * Orders the result as single-slot grids first, then event grids placed with insertAfterLast
     * keyed on the grid named "svg: star", then free-layout grids.
     */
    private fun buildPreDefinedGrids(bound: CBRectF, maxImageCount: Int): List<CollageGridModel> {
        require(maxImageCount > 0) { "Invalid requirement" }
        return arrayListOf<CollageGridModel>().also { grids ->
            val images = arrayListOf<ImageInfo>()

            // The same images list is reused: it holds one placeholder here, and the second
            // placeholder added below means the free-layout build sees two photos.
            images.add(createEmptyPhotoModel())
            generateStarGrids(bound).also {
                grids.addAll(it)
            }

            // Xmas 2022 svg grids
            if (EventAvailability.isWithinPeriod("event_xmas_shape_grids_2022")) {
                grids.insertAfterLast(collection = generateXmasGrids(bound), predicate = { it.gridName == "svg: star" })
            }

            // make free layout slot as possible
            images.add(createEmptyPhotoModel())

            // toList copies the two placeholders, so the builder gets its own list.
            val freeLayoutGrids = GridModelBuilder()
                .setBound(bound)
                .setPolicy(GridSlotNumberPolicy(false, true))
                .setPhotos(
                    photos = images.toList()
                ).build()

            grids.addAll(freeLayoutGrids)
        }
    }

    /**
     * Placeholder image sized 100 by 100 that every builder here gets in place of real photos.
     */
    private fun createEmptyPhotoModel() = ImageInfo("", 100, 100)

    /**
     * Builds grids for zero photos; the result goes to preDefineGrids, not to the live list.
     */
    private fun generateBaseGrids(bound: CBRectF): List<CollageGridModel> {
        val images = listOf<ImageInfo>()
        return GridModelBuilder()
            .setBound(bound)
            .setPhotos(
                photos = images
            ).build()
    }

    /**
     * Restricts the builder to the XmasSvg algorithm for one placeholder photo; this runs only
     * while the event period check passes.
     */
    private fun generateXmasGrids(bound: CBRectF): List<CollageGridModel> {
        val images = listOf(createEmptyPhotoModel())
        return GridModelBuilder()
            .setBound(bound)
            .setPhotos(
                photos = images
            ).setAlgorithms(
                setOf(GridAlgorithm.XmasSvg)
            ).build()
    }

    /**
     * Builds grids for one placeholder photo with no algorithm set, then keeps those with exactly
     * one slot.
     */
    private fun generateStarGrids(bound: CBRectF): List<CollageGridModel> {
        val images = listOf(createEmptyPhotoModel())
        return GridModelBuilder()
            .setBound(bound)
            .setPhotos(
                photos = images
            ).build()
            .filter {
                it.slotCount == 1
            }
    }
}
