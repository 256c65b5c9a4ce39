/*
 * Fills three slanted horizontal bands in a 0 to 640 space, divided by the lines (0,250) to
 * (640,188) and (0,488) to (640,426); the bottom band is added first.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope

internal object SvgGeneratorAllOptions23 : (GridCreationScope) -> Unit {
    override fun invoke(gc: GridCreationScope) {
        with(gc) {
            svgSlot("M0,488 L640,426 L640,640 L0,640 L0,488 Z", fillMode = true)
            svgSlot("M0,0 L640,0 L640,188 L0,250 L0,0 Z", fillMode = true)
            svgSlot("M0,250 L640,188 L640,426 L0,488 L0,250 Z", fillMode = true)
        }
    }
}
