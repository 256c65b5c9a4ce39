/*
 * Tiles the 640 by 640 field with thirteen rectangles, using a different layout in each half. The
 * right half is a 160-unit grid of eight squares. The left half has one 320 by 400 block on top
 * and four 160 by 120 cells below it in two rows.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGeneratorAllOptions1_79 : (GridCreationScope) -> Unit {
    override fun invoke(grid: GridCreationScope) {
        // The first eight calls fill the right half, x 320..640, with squares in four rows of two,
        // starting with the bottom row.
        grid.rectSlot(
            RectF(480.0f, 480.0f, SizeF(160.0f, 160.0f)),
            requireExtraNormalize = true,
        )
        grid.rectSlot(
            RectF(320.0f, 480.0f, SizeF(160.0f, 160.0f)),
            requireExtraNormalize = true,
        )
        grid.rectSlot(
            RectF(480.0f, 320.0f, SizeF(160.0f, 160.0f)),
            requireExtraNormalize = true,
        )
        grid.rectSlot(
            RectF(320.0f, 320.0f, SizeF(160.0f, 160.0f)),
            requireExtraNormalize = true,
        )
        grid.rectSlot(
            RectF(480.0f, 160.0f, SizeF(160.0f, 160.0f)),
            requireExtraNormalize = true,
        )
        grid.rectSlot(
            RectF(320.0f, 160.0f, SizeF(160.0f, 160.0f)),
            requireExtraNormalize = true,
        )
        grid.rectSlot(
            RectF(480.0f, 0.0f, SizeF(160.0f, 160.0f)),
            requireExtraNormalize = true,
        )
        grid.rectSlot(
            RectF(320.0f, 0.0f, SizeF(160.0f, 160.0f)),
            requireExtraNormalize = true,
        )
        // The left half uses 120-unit rows starting at y 520 and y 400, because 400+120=520 and
        // 520+120=640. Its seams therefore do not line up with the right half's row lines at 480
        // and 320.
        grid.rectSlot(
            RectF(160.0f, 520.0f, SizeF(160.0f, 120.0f)),
            requireExtraNormalize = true,
        )
        grid.rectSlot(
            RectF(0.0f, 520.0f, SizeF(160.0f, 120.0f)),
            requireExtraNormalize = true,
        )
        grid.rectSlot(
            RectF(160.0f, 400.0f, SizeF(160.0f, 120.0f)),
            requireExtraNormalize = true,
        )
        grid.rectSlot(
            RectF(0.0f, 400.0f, SizeF(160.0f, 120.0f)),
            requireExtraNormalize = true,
        )
        // This block spans x 0..320 and y 0..400, the whole left half above the short rows. At
        // 320*400=128000 square units it is the largest slot.
        grid.rectSlot(
            RectF(0.0f, 0.0f, SizeF(320.0f, 400.0f)),
            requireExtraNormalize = true,
        )
    }
}
