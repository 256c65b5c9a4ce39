/*
 * Stacks three full-width bands of growing height, 0.16875, 0.34375 and 0.4875, each starting
 * where the one before it ends.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGridOption19 : (GridCreationScope) -> Unit {
    override fun invoke(grid: GridCreationScope) {
        grid.rectSlot(RectF(0f, 0f, SizeF(1.0f, 0.16875f)), requireExtraNormalize = false)
        // The offsets follow from the heights: 0 + 0.16875 = 0.16875, then 0.16875 + 0.34375 =
        // 0.5125, and 0.5125 + 0.4875 = 1.0.
        grid.rectSlot(RectF(0f, 0.16875f, SizeF(1.0f, 0.34375f)), requireExtraNormalize = false)
        grid.rectSlot(RectF(0f, 0.5125f, SizeF(1.0f, 0.4875f)), requireExtraNormalize = false)
    }
}
