/*
 * Divides 640 by 640 into a grid of eighteen equal rectangles, three columns of 213.3 by six rows
 * of 106.6, all with requireExtraNormalize set to true. These values are 640/3 and 640/6 written
 * to one decimal, the same literals used by the honeycomb layout.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGeneratorAllOptions1_81 : (GridCreationScope) -> Unit {
    override fun invoke(grid: GridCreationScope) {
        // Slots are added starting from the bottom-right cell, moving right to left along each row
        // and then one row up, so (0,0) comes last. Every row repeats the x starts 426.6, 213.3
        // and 0.
        grid.rectSlot(
            RectF(426.6f, 533.3f, SizeF(213.3f, 106.6f)),
            requireExtraNormalize = true,
        )
        grid.rectSlot(
            RectF(213.3f, 533.3f, SizeF(213.3f, 106.6f)),
            requireExtraNormalize = true,
        )
        grid.rectSlot(
            RectF(0.0f, 533.3f, SizeF(213.3f, 106.6f)),
            requireExtraNormalize = true,
        )
        grid.rectSlot(
            RectF(426.6f, 426.6f, SizeF(213.3f, 106.6f)),
            requireExtraNormalize = true,
        )
        grid.rectSlot(
            RectF(213.3f, 426.6f, SizeF(213.3f, 106.6f)),
            requireExtraNormalize = true,
        )
        grid.rectSlot(
            RectF(0.0f, 426.6f, SizeF(213.3f, 106.6f)),
            requireExtraNormalize = true,
        )
        // The row at y 320 starts exactly at half height. The other row starts, 106.6, 213.3,
        // 426.6 and 533.3, are sixths of 640 written to one decimal.
        grid.rectSlot(
            RectF(426.6f, 320.0f, SizeF(213.3f, 106.6f)),
            requireExtraNormalize = true,
        )
        grid.rectSlot(
            RectF(213.3f, 320.0f, SizeF(213.3f, 106.6f)),
            requireExtraNormalize = true,
        )
        grid.rectSlot(
            RectF(0.0f, 320.0f, SizeF(213.3f, 106.6f)),
            requireExtraNormalize = true,
        )
        grid.rectSlot(
            RectF(426.6f, 213.3f, SizeF(213.3f, 106.6f)),
            requireExtraNormalize = true,
        )
        grid.rectSlot(
            RectF(213.3f, 213.3f, SizeF(213.3f, 106.6f)),
            requireExtraNormalize = true,
        )
        grid.rectSlot(
            RectF(0.0f, 213.3f, SizeF(213.3f, 106.6f)),
            requireExtraNormalize = true,
        )
        grid.rectSlot(
            RectF(426.6f, 106.6f, SizeF(213.3f, 106.6f)),
            requireExtraNormalize = true,
        )
        grid.rectSlot(
            RectF(213.3f, 106.6f, SizeF(213.3f, 106.6f)),
            requireExtraNormalize = true,
        )
        grid.rectSlot(
            RectF(0.0f, 106.6f, SizeF(213.3f, 106.6f)),
            requireExtraNormalize = true,
        )
        grid.rectSlot(
            RectF(426.6f, 0.0f, SizeF(213.3f, 106.6f)),
            requireExtraNormalize = true,
        )
        grid.rectSlot(
            RectF(213.3f, 0.0f, SizeF(213.3f, 106.6f)),
            requireExtraNormalize = true,
        )
        // This is the top-left cell at the origin. Width and height are written out in each of the
        // eighteen calls, so changing the cell size means editing every call.
        grid.rectSlot(
            RectF(0.0f, 0.0f, SizeF(213.3f, 106.6f)),
            requireExtraNormalize = true,
        )
    }
}
