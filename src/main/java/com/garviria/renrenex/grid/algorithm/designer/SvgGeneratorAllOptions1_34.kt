/*
 * Registers five slots on a 3 × 3 lattice of 213.3-unit cells, where 3 × 213.3 = 639.9. The
 * coordinates are therefore raw units rather than fractions, and every call passes
 * requireExtraNormalize true.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGeneratorAllOptions1_34 : (GridCreationScope) -> Unit {

    override fun invoke(gridCreator: GridCreationScope) {
        // A 426.6 square fills the top-left 2 × 2 block of cells. With the two-cell-wide
        // bottom-right slot and three single cells, the five slots cover 4 + 2 + 1 + 1 + 1 = 9
        // cells.
        gridCreator.rectSlot(bounds = RectF(x = 0.0f, y = 0.0f, size = SizeF(width = 426.6f, height = 426.6f)), requireExtraNormalize = true)
        gridCreator.rectSlot(bounds = RectF(x = 213.3f, y = 426.6f, size = SizeF(width = 426.6f, height = 213.3f)), requireExtraNormalize = true)
        gridCreator.rectSlot(bounds = RectF(x = 426.6f, y = 0.0f, size = SizeF(width = 213.3f, height = 213.3f)), requireExtraNormalize = true)
        gridCreator.rectSlot(bounds = RectF(x = 426.6f, y = 213.3f, size = SizeF(width = 213.3f, height = 213.3f)), requireExtraNormalize = true)
        gridCreator.rectSlot(bounds = RectF(x = 0.0f, y = 426.6f, size = SizeF(width = 213.3f, height = 213.3f)), requireExtraNormalize = true)
    }
}
