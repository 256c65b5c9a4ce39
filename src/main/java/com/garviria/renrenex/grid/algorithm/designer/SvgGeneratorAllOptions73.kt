/*
 * Lays out eleven rectangular slots through grid.rectSlot, each with requireExtraNormalize = true.
 * Three rows of height 160, starting at y 480, 320 and 160, each hold three cells, and the top row
 * holds two 320-wide halves. Calls go right to left in each row, starting with the bottom row.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

/**
 * Implements the (GridCreationScope) -> Unit function type, so the object can be called or passed
 * as a layout builder. It keeps no state, and each call makes the same eleven rectSlot calls.
 */
object SvgGeneratorAllOptions73 : ((GridCreationScope) -> Unit) {
    override fun invoke(grid: GridCreationScope) {
        // The first two values place the cell at x 426, y 480, and its height of 160 reaches y
        // 640. The lower rows' cells all use width 213.3, which is 640 / 3 cut to one decimal.
        grid.rectSlot(
            RectF(
                426.0F,
                480.0F,
                SizeF(213.3F, 160.0F)
            ),
            requireExtraNormalize = true
        )
        grid.rectSlot(
            RectF(
                214.0F,
                480.0F,
                SizeF(213.3F, 160.0F)
            ),
            requireExtraNormalize = true
        )
        grid.rectSlot(
            RectF(
                0.0F,
                480.0F,
                SizeF(213.3F, 160.0F)
            ),
            requireExtraNormalize = true
        )
        grid.rectSlot(
            RectF(
                426.0F,
                320.0F,
                SizeF(213.3F, 160.0F)
            ),
            requireExtraNormalize = true
        )
        grid.rectSlot(
            RectF(
                214.0F,
                320.0F,
                SizeF(213.3F, 160.0F)
            ),
            requireExtraNormalize = true
        )
        grid.rectSlot(
            RectF(
                0.0F,
                320.0F,
                SizeF(213.3F, 160.0F)
            ),
            requireExtraNormalize = true
        )
        grid.rectSlot(
            RectF(
                426.0F,
                160.0F,
                SizeF(213.3F, 160.0F)
            ),
            requireExtraNormalize = true
        )
        grid.rectSlot(
            RectF(
                214.0F,
                160.0F,
                SizeF(213.3F, 160.0F)
            ),
            requireExtraNormalize = true
        )
        grid.rectSlot(
            RectF(
                0.0F,
                160.0F,
                SizeF(213.3F, 160.0F)
            ),
            requireExtraNormalize = true
        )
        // The top row is two halves: this one spans x 320 to 640 and the next spans 0 to 320, both
        // 160 tall.
        grid.rectSlot(
            RectF(
                320.0F,
                0.0F,
                SizeF(320.0F, 160.0F)
            ),
            requireExtraNormalize = true
        )
        grid.rectSlot(
            RectF(
                0.0F,
                0.0F,
                SizeF(320.0F, 160.0F)
            ),
            requireExtraNormalize = true
        )
    }
}
