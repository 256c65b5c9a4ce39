/*
 * Lays out three rectangle slots: a full-height left column 0.640625 wide, and a right column
 * split into two cells 0.5 high.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGridOption17 : (GridCreationScope) -> Unit {
    override fun invoke(grid: GridCreationScope) {
        // 0.640625 + 0.359375 = 1.0, so the right column fills exactly the width that remains.
        grid.rectSlot(RectF(0f, 0f, SizeF(0.640625f, 1.0f)), requireExtraNormalize = false)
        grid.rectSlot(RectF(0.640625f, 0f, SizeF(0.359375f, 0.5f)), requireExtraNormalize = false)
        grid.rectSlot(RectF(0.640625f, 0.5f, SizeF(0.359375f, 0.5f)), requireExtraNormalize = false)
    }
}
