/*
 * Splits the square into two filled path slots along the line from (0,500) to (640,410): the lower
 * part first, then the upper part.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope

internal object SvgGridOption13 : (GridCreationScope) -> Unit {
    override fun invoke(grid: GridCreationScope) {
        grid.svgSlot("M0,500 L640,410 L640,640 L0,640 L0,500 Z", fillMode = true)
        grid.svgSlot("M0,0 L640,0 L640,410 L0,500 L0,0 Z", fillMode = true)
    }
}
