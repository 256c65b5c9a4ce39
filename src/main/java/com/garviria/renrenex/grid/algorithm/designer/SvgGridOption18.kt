/*
 * Lays out three rectangle slots: a full-height left half, and a right half split at y = 0.34375
 * into a short top cell and a tall bottom cell.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGridOption18 : (GridCreationScope) -> Unit {
    override fun invoke(grid: GridCreationScope) {
        grid.rectSlot(RectF(0f, 0f, SizeF(0.5f, 1.0f)), requireExtraNormalize = false)
        // 0.34375 + 0.65625 = 1.0, so the two right cells cover the full height without overlap.
        grid.rectSlot(RectF(0.5f, 0f, SizeF(0.5f, 0.34375f)), requireExtraNormalize = false)
        grid.rectSlot(RectF(0.5f, 0.34375f, SizeF(0.5f, 0.65625f)), requireExtraNormalize = false)
    }
}
