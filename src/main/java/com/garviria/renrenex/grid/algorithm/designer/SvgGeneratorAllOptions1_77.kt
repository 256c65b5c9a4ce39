/*
 * Places twelve 160-unit squares on a 4 by 4 lattice over 0..640 so that they cover only the outer
 * ring. The centre block from 160 to 480 on both axes gets no slot. Every square is passed with
 * requireExtraNormalize set to true.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGeneratorAllOptions1_77 : (GridCreationScope) -> Unit {
    override fun invoke(grid: GridCreationScope) {
        // The first two calls take the left column at y 320 and y 160. The rest start at (0,480),
        // run along the bottom row, go up the right column and come back along the top row, ending
        // at (0,0).
        grid.rectSlot(
            RectF(0.0f, 320.0f, SizeF(160.0f, 160.0f)),
            requireExtraNormalize = true,
        )
        grid.rectSlot(
            RectF(0.0f, 160.0f, SizeF(160.0f, 160.0f)),
            requireExtraNormalize = true,
        )
        grid.rectSlot(
            RectF(0.0f, 480.0f, SizeF(160.0f, 160.0f)),
            requireExtraNormalize = true,
        )
        grid.rectSlot(
            RectF(160.0f, 480.0f, SizeF(160.0f, 160.0f)),
            requireExtraNormalize = true,
        )
        grid.rectSlot(
            RectF(320.0f, 480.0f, SizeF(160.0f, 160.0f)),
            requireExtraNormalize = true,
        )
        grid.rectSlot(
            RectF(480.0f, 480.0f, SizeF(160.0f, 160.0f)),
            requireExtraNormalize = true,
        )
        grid.rectSlot(
            RectF(480.0f, 320.0f, SizeF(160.0f, 160.0f)),
            requireExtraNormalize = true,
        )
        grid.rectSlot(
            RectF(480.0f, 160.0f, SizeF(160.0f, 160.0f)),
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
        grid.rectSlot(
            RectF(160.0f, 0.0f, SizeF(160.0f, 160.0f)),
            requireExtraNormalize = true,
        )
        // This square closes the ring: four squares per side gives 16, and removing the 4 corners
        // counted twice leaves the 12 calls.
        grid.rectSlot(
            RectF(0.0f, 0.0f, SizeF(160.0f, 160.0f)),
            requireExtraNormalize = true,
        )
    }
}
