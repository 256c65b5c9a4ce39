/*
 * Adds four rectangular slots to the given grid scope: three side by side at 0 on the second axis,
 * and one 420 by 280 slot below them at 320.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object AdditionSvgGeneratorAllOptions1_35 : (GridCreationScope) -> Unit {
    override fun invoke(grid: GridCreationScope) {
        grid.rectSlot(RectF(110.334f, 320.0f, SizeF(420.0f, 280.0f)))
        grid.rectSlot(RectF(0.0f, 0.0f, SizeF(213.0f, 260.0f)))
        grid.rectSlot(RectF(427.0f, 0.0f, SizeF(213.0f, 260.0f)))
        // A width of 214 makes 213 + 214 + 213 = 640, so the three top slots meet end to end.
        grid.rectSlot(RectF(213.0f, 0.0f, SizeF(214.0f, 260.0f)))
    }
}
