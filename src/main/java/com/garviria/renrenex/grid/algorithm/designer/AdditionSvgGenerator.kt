/*
 * Offers, as a pre-generated generator, the grids from AllOptions under the algorithm name
 * addition_svg.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.algorithm.PreGeneratedGenerator
import com.garviria.renrenex.grid.model.Grid
import com.garviria.renrenex.grid.model.algorithm

class AdditionSvgGenerator : PreGeneratedGenerator() {

    override val allOptions: List<Grid> = algorithm("addition_svg", AllOptions)
}
