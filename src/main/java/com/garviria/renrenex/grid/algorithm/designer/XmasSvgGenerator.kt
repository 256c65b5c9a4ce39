package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.algorithm.PreGeneratedGenerator
import com.garviria.renrenex.grid.model.Grid
import com.garviria.renrenex.grid.model.algorithm

/**
 * The seasonal shape grids, named as in SvgGenerator.oneSlotSvgSequence (xmas_tree, xmas_ornament,
 * xmas_gift). Their shape data is not part of this tree, so the algorithm holds no grid.
 */
class XmasSvgGenerator : PreGeneratedGenerator() {

    override val allOptions: List<Grid> = algorithm("svg") {}
}
