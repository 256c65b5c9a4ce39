/*
 * Builds the collage grid layouts offered for a canvas and its photo sizes. Both public methods go
 * through buildGrids. It asks the grid builder for every grid, including grids with more slots
 * than photos and free layouts. Within the named event period it also splices tree-shaped grids in
 * after the last star grid. generateGrids then keeps only grids whose slot count equals the photo
 * count, plus empty grids, while generateFallbackGrids returns the unfiltered list.
 */
package com.garviria.renrenex.editor.layoutpicker.domain

import app.util.insertAfterLast
import collage.grid.GridModels
import com.garviria.common.CBRectF
import com.garviria.common.CBSizeF
import com.garviria.renrenex.editor.protocol.GridLayoutProvider
import com.garviria.renrenex.model.collage.CollageGridModel
import com.garviria.util.config.EventAvailability

class CollageGridProvider : GridLayoutProvider {
    override fun generateGrids(canvas: CBRectF, photoSizes: List<CBSizeF>): List<CollageGridModel> {
        return if (photoSizes.isEmpty()) {
            buildGrids(canvas, emptyList())
        } else {
            buildGrids(canvas, photoSizes)
                .filter { collage ->
                    collage.isEmpty() || collage.slotCount == photoSizes.size
                }
        }
    }

    override fun generateFallbackGrids(
        canvas: CBRectF,
        photoSizes: List<CBSizeF>
    ): List<CollageGridModel> {
        // With no photos, one photo the size of the canvas is assumed, so the builder still gets
        // an input.
        return buildGrids(canvas, photoSizes.ifEmpty { listOf(CBSizeF(canvas.width, canvas.height)) })
    }

    private fun buildGrids(canvas: CBRectF, photoSizes: List<CBSizeF>): List<CollageGridModel> {
        //Pick existing grids
        val gridList = GridModels.GridModelBuilder()
            .setBound(canvas)
            .setPhotoSizes(photoSizes)
            .setPolicy(GridModels.GridSlotNumberPolicy(allowMoreThanPhoto = true))
            .setIncludeFree(true)
            .build()
            .toMutableList()

        // If the current event still can be shown, insert the new grids after the last star shape grid
        if (EventAvailability.isWithinPeriod("event_xmas_shape_grids_2022")) {
            val xmasTreeGridModels = GridModels.GridModelBuilder()
                .setBound(canvas)
                .setPhotoSizes(photoSizes)
                .setAlgorithms(setOf(GridModels.GridAlgorithm.XmasSvg))
                .build()
                .toMutableList()

            gridList.insertAfterLast(xmasTreeGridModels) { gridModel ->
                gridModel.gridName == "svg: star"
            }
        }

        return gridList
    }
}
