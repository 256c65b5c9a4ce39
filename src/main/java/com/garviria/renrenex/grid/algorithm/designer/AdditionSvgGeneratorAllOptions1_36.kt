/*
 * Adds four rectangular slots to the given grid scope: one 420 by 280 slot at 40 on the second
 * axis, and three side-by-side slots below it at 380.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object AdditionSvgGeneratorAllOptions1_36 : (GridCreationScope) -> Unit {
    override fun invoke(grid: GridCreationScope) {
        grid.rectSlot(RectF(0.0f, 380.0f, SizeF(213.0f, 260.0f)))
        grid.rectSlot(RectF(110.0f, 40.0f, SizeF(420.0f, 280.0f)))
        grid.rectSlot(RectF(427.0f, 380.0f, SizeF(213.0f, 260.0f)))
        // A width of 214 makes the row sum 213 + 214 + 213 = 640, and 380 + 260 also gives 640.
        grid.rectSlot(RectF(213.0f, 380.0f, SizeF(214.0f, 260.0f)))
    }
}
