/*
 * Adds one triangle path slot with fillMode false. The triangle is symmetric about x = 320, since
 * 320 − 50 = 590 − 320 = 270.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope

internal object SvgGridOption2 : (GridCreationScope) -> Unit {
    override fun invoke(grid: GridCreationScope) {
        grid.svgSlot("M320,88 L50,555 L590,555 L320,88 L320,88 L320,88 L320,88 Z", fillMode = false)
    }
}
