/*
 * Lays out eleven rectangular slots through grid.rectSlot, each with requireExtraNormalize = true,
 * on a grid of 160-pixel cells where some slots join two cells. Rows run from the bottom (y 480)
 * up to the top (y 0), and right to left within each row.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

object SvgGeneratorAllOptions74 : ((GridCreationScope) -> Unit) {
    override fun invoke(grid: GridCreationScope) {
        // The bottom row is four single cells at x 480, 320, 160 and 0, each 160 by 160.
        grid.rectSlot(
            RectF(
                480.0F,
                480.0F,
                SizeF(160.0F, 160.0F)
            ),
            requireExtraNormalize = true
        )
        grid.rectSlot(
            RectF(
                320.0F,
                480.0F,
                SizeF(160.0F, 160.0F)
            ),
            requireExtraNormalize = true
        )
        grid.rectSlot(
            RectF(
                160.0F,
                480.0F,
                SizeF(160.0F, 160.0F)
            ),
            requireExtraNormalize = true
        )
        grid.rectSlot(
            RectF(
                0.0F,
                480.0F,
                SizeF(160.0F, 160.0F)
            ),
            requireExtraNormalize = true
        )
        // The row at y 320 is two 320-wide halves; x 320 plus a width of 320 ends on the right
        // edge at 640.
        grid.rectSlot(
            RectF(
                320.0F,
                320.0F,
                SizeF(320.0F, 160.0F)
            ),
            requireExtraNormalize = true
        )
        grid.rectSlot(
            RectF(
                0.0F,
                320.0F,
                SizeF(320.0F, 160.0F)
            ),
            requireExtraNormalize = true
        )
        // The row at y 160 mixes sizes: single cells at x 480 and 320, followed by one 320-wide
        // slot starting at x 0.
        grid.rectSlot(
            RectF(
                480.0F,
                160.0F,
                SizeF(160.0F, 160.0F)
            ),
            requireExtraNormalize = true
        )
        grid.rectSlot(
            RectF(
                320.0F,
                160.0F,
                SizeF(160.0F, 160.0F)
            ),
            requireExtraNormalize = true
        )
        grid.rectSlot(
            RectF(
                0.0F,
                160.0F,
                SizeF(320.0F, 160.0F)
            ),
            requireExtraNormalize = true
        )
        // The top row has the same two halves as the row at y 320, at x 320 and x 0.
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
