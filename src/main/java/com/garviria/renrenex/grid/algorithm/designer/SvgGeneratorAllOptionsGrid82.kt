/*
 * Lays out the 18 rectangles of the 18-6 design on a lattice of five 128-wide columns and four
 * 160-tall rows, with one wide rectangle merging three cells. Each rectSlot call passes one
 * rectangle to the GridCreationScope, in the order written. Every call sets requireExtraNormalize
 * to true, whereas the 2-7 grid, with 0..1 bounds, sets it to false.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGeneratorAllOptionsGrid82 : (GridCreationScope) -> Unit {
    override fun invoke(grid: GridCreationScope) {
        with(grid) {
            // Row y = 480 is listed first, in the order x = 256, 384, 512, 128, 0, not left to
            // right. Its lower edge is 480 + 160 = 640.
            rectSlot(
                bounds = RectF(256f, 480.0f, SizeF(128.0f, 160.0f)),
                requireExtraNormalize = true
            )
            rectSlot(
                bounds = RectF(384f, 480.0f, SizeF(128.0f, 160.0f)),
                requireExtraNormalize = true
            )
            rectSlot(
                bounds = RectF(512f, 480.0f, SizeF(128.0f, 160.0f)),
                requireExtraNormalize = true
            )
            rectSlot(
                bounds = RectF(128f, 480.0f, SizeF(128.0f, 160.0f)),
                requireExtraNormalize = true
            )
            rectSlot(
                bounds = RectF(0f, 480.0f, SizeF(128.0f, 160.0f)),
                requireExtraNormalize = true
            )
            // Rows y = 320 and y = 160 each run from x = 512 down to x = 0, five slots apiece.
            rectSlot(
                bounds = RectF(512f, 320.0f, SizeF(128.0f, 160.0f)),
                requireExtraNormalize = true
            )
            rectSlot(
                bounds = RectF(384f, 320.0f, SizeF(128.0f, 160.0f)),
                requireExtraNormalize = true
            )
            rectSlot(
                bounds = RectF(256f, 320.0f, SizeF(128.0f, 160.0f)),
                requireExtraNormalize = true
            )
            rectSlot(
                bounds = RectF(128f, 320.0f, SizeF(128.0f, 160.0f)),
                requireExtraNormalize = true
            )
            rectSlot(
                bounds = RectF(0f, 320.0f, SizeF(128.0f, 160.0f)),
                requireExtraNormalize = true
            )
            rectSlot(
                bounds = RectF(512f, 160.0f, SizeF(128.0f, 160.0f)),
                requireExtraNormalize = true
            )
            rectSlot(
                bounds = RectF(384f, 160.0f, SizeF(128.0f, 160.0f)),
                requireExtraNormalize = true
            )
            rectSlot(
                bounds = RectF(256f, 160.0f, SizeF(128.0f, 160.0f)),
                requireExtraNormalize = true
            )
            rectSlot(
                bounds = RectF(128f, 160.0f, SizeF(128.0f, 160.0f)),
                requireExtraNormalize = true
            )
            rectSlot(
                bounds = RectF(0f, 160.0f, SizeF(128.0f, 160.0f)),
                requireExtraNormalize = true
            )
            // Row y = 0 holds only three slots, listed as x = 512, 128, 0.
            rectSlot(
                bounds = RectF(512f, 0.0f, SizeF(128.0f, 160.0f)),
                requireExtraNormalize = true
            )
            // This slot is 384 wide, three columns spanning x = 128 to 512, so the 20 lattice
            // cells yield 18 slots with no gap or overlap.
            rectSlot(
                bounds = RectF(128f, 0.0f, SizeF(384.0f, 160.0f)),
                requireExtraNormalize = true
            )
            rectSlot(
                bounds = RectF(0f, 0.0f, SizeF(128.0f, 160.0f)),
                requireExtraNormalize = true
            )
        }
    }
}
