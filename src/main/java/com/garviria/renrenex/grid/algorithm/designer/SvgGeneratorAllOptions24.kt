/*
 * Fills three bands in a 0 to 640 space: one above the line (0,238) to (640,176), one below
 * (0,416) to (640,475), and the middle piece between them, which is added last.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope

internal object SvgGeneratorAllOptions24 : (GridCreationScope) -> Unit {
    override fun invoke(gc: GridCreationScope) {
        with(gc) {
            svgSlot("M0,0 L640,0 L640,176 L0,238 L0,0 Z", fillMode = true)
            svgSlot("M0,416 L640,475 L640,640 L0,640 L0,416 Z", fillMode = true)
            svgSlot("M0,238 L640,176 L640,475 L0,416 L0,238 Z", fillMode = true)
        }
    }
}
