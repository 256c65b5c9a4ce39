/*
 * Offers a fixed catalogue of grids, returning those whose slot count equals the photo count.
 */
package com.garviria.renrenex.grid.algorithm

import com.garviria.renrenex.grid.model.Grid
import com.garviria.renrenex.grid.model.PhotoWithIndex
import com.garviria.renrenex.grid.model.SizeF

abstract class PreGeneratedGenerator : GridGenerator {
    /**
     * With no grid of matching slot count, the result is empty.
     */
    override fun generate(canvasSize: SizeF, photos: List<PhotoWithIndex>): List<Grid> {
        return allOptions
            .filter { it.slots.size == photos.size }
    }

    abstract val allOptions: List<Grid>
}
