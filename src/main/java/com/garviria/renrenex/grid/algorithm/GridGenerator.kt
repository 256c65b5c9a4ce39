/*
 * The contract shared by every layout algorithm: turn a canvas size and indexed photos into
 * candidate grids.
 */
package com.garviria.renrenex.grid.algorithm

import com.garviria.renrenex.grid.model.Grid
import com.garviria.renrenex.grid.model.PhotoWithIndex
import com.garviria.renrenex.grid.model.SizeF

interface GridGenerator {

    fun generate(canvasSize: SizeF, photos: List<PhotoWithIndex>): List<Grid>
}
