/*
 * Splits the square into two filled path slots along the line from (0,474) to (640,240): the lower
 * part first, then the upper part.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope

internal object SvgGridOption10 : (GridCreationScope) -> Unit {
    override fun invoke(grid: GridCreationScope) {
        grid.svgSlot("M0,474 L640,240 L640,640 L0,640 L0,474 Z", fillMode = true)
        grid.svgSlot("M0,474 L0,0 L640,0 L640,240 L0,474 L0,474 Z", fillMode = true)
    }
}
