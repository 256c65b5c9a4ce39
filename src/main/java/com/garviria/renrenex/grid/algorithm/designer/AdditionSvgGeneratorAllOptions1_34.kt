/*
 * Adds four equal 230 by 240 rectangular slots to the grid scope it is invoked with, in two offset
 * pairs: one pair at 80 on the second axis and one at 320.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object AdditionSvgGeneratorAllOptions1_34 : (GridCreationScope) -> Unit {
    override fun invoke(grid: GridCreationScope) {
        grid.rectSlot(RectF(230.0f, 80.0f, SizeF(230.0f, 240.0f)))
        // 410 + 230 = 640 is the largest far edge in this file.
        grid.rectSlot(RectF(410.0f, 320.0f, SizeF(230.0f, 240.0f)))
        grid.rectSlot(RectF(0.0f, 80.0f, SizeF(230.0f, 240.0f)))
        grid.rectSlot(RectF(180.0f, 320.0f, SizeF(230.0f, 240.0f)))
    }
}
