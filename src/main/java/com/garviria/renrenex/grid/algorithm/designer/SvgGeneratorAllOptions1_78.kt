/*
 * Tiles the whole 640 by 640 field on a 160-unit lattice with twelve rectangles and no overlap.
 * Eight are single cells and four are two-cell slabs, one at each corner, alternating between
 * horizontal and vertical around the edge.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGeneratorAllOptions1_78 : (GridCreationScope) -> Unit {
    override fun invoke(grid: GridCreationScope) {
        grid.rectSlot(
            RectF(160.0f, 480.0f, SizeF(160.0f, 160.0f)),
            requireExtraNormalize = true,
        )
        // A width of 320 starting at x 320 reaches 640, so together with the square before it the
        // bottom row is filled from x 160. The cell at x 0 belongs to the tall slab at (0,320).
        grid.rectSlot(
            RectF(320.0f, 480.0f, SizeF(320.0f, 160.0f)),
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
            RectF(160.0f, 320.0f, SizeF(160.0f, 160.0f)),
            requireExtraNormalize = true,
        )
        // A height of 320 starting at y 320 covers both lower cells of the left column.
        grid.rectSlot(
            RectF(0.0f, 320.0f, SizeF(160.0f, 320.0f)),
            requireExtraNormalize = true,
        )
        grid.rectSlot(
            RectF(320.0f, 160.0f, SizeF(160.0f, 160.0f)),
            requireExtraNormalize = true,
        )
        grid.rectSlot(
            RectF(160.0f, 160.0f, SizeF(160.0f, 160.0f)),
            requireExtraNormalize = true,
        )
        grid.rectSlot(
            RectF(0.0f, 160.0f, SizeF(160.0f, 160.0f)),
            requireExtraNormalize = true,
        )
        // This slab covers y 0..320 of the right column, which is why that column has no separate
        // cell at y 160.
        grid.rectSlot(
            RectF(480.0f, 0.0f, SizeF(160.0f, 320.0f)),
            requireExtraNormalize = true,
        )
        grid.rectSlot(
            RectF(320.0f, 0.0f, SizeF(160.0f, 160.0f)),
            requireExtraNormalize = true,
        )
        // This slab covers the two top-left cells. Four slabs of 2 cells plus 8 squares gives 16,
        // so each lattice cell is covered once.
        grid.rectSlot(
            RectF(0.0f, 0.0f, SizeF(320.0f, 160.0f)),
            requireExtraNormalize = true,
        )
    }
}
