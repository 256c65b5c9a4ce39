/*
 * Splits the square into two filled path slots along the line from (0,230) to (640,140), lower
 * part first. The exponent values lie within 1e-12 of zero.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope

internal object SvgGridOption12 : (GridCreationScope) -> Unit {
    override fun invoke(grid: GridCreationScope) {
        grid.svgSlot("M640,640 L0,640 L0,230 L640,140 L640,640 L640,640 Z", fillMode = true)
        grid.svgSlot("M640,140 L0,230 L0,2.84217094e-14 L640,1.13686838e-13 L640,0 L640,140 Z", fillMode = true)
    }
}
