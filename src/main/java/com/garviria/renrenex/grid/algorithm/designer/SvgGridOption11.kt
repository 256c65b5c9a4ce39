/*
 * Splits the square into two filled path slots along the line from (167,0) to (399,640): the left
 * part first, then the right part.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope

internal object SvgGridOption11 : (GridCreationScope) -> Unit {
    override fun invoke(grid: GridCreationScope) {
        grid.svgSlot("M0,0 L167,0 L399,640 L0,640 L0,0 Z", fillMode = true)
        grid.svgSlot("M167,0 L640,0 L640,640 L399,640 L167,0 Z", fillMode = true)
    }
}
