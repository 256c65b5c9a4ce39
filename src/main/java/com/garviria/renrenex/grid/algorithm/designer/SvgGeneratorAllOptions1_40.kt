/*
 * Registers six fractional slots on a 3 × 3 lattice of 0.3328125 cells. One slot spans a 2 × 2
 * block in the lower left, and five single cells fill the top row and the right column.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGeneratorAllOptions1_40 : (GridCreationScope) -> Unit {

    override fun invoke(gridCreator: GridCreationScope) {
        // Every cell position is a multiple of the 0.3328125 cell size: 0, 0.3328125 and 2 ×
        // 0.3328125 = 0.665625.
        gridCreator.rectSlot(bounds = RectF(x = 0.0f, y = 0.0f, size = SizeF(width = 0.3328125f, height = 0.3328125f)), requireExtraNormalize = false)
        gridCreator.rectSlot(bounds = RectF(x = 0.3328125f, y = 0.0f, size = SizeF(width = 0.3328125f, height = 0.3328125f)), requireExtraNormalize = false)
        gridCreator.rectSlot(bounds = RectF(x = 0.665625f, y = 0.0f, size = SizeF(width = 0.3328125f, height = 0.3328125f)), requireExtraNormalize = false)
        // This large slot is two cells wide and two cells tall (0.665625) and begins under the top
        // row at y = 0.3328125.
        gridCreator.rectSlot(bounds = RectF(x = 0.0f, y = 0.3328125f, size = SizeF(width = 0.665625f, height = 0.665625f)), requireExtraNormalize = false)
        gridCreator.rectSlot(bounds = RectF(x = 0.665625f, y = 0.3328125f, size = SizeF(width = 0.3328125f, height = 0.3328125f)), requireExtraNormalize = false)
        gridCreator.rectSlot(bounds = RectF(x = 0.665625f, y = 0.665625f, size = SizeF(width = 0.3328125f, height = 0.3328125f)), requireExtraNormalize = false)
    }
}
