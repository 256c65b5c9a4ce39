/*
 * Registers a 0.75 × 1.0 main slot on the left and a column of four 0.25 squares down the right
 * edge, all in fractional coordinates with requireExtraNormalize false.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGeneratorAllOptions1_36 : (GridCreationScope) -> Unit {

    override fun invoke(gridCreator: GridCreationScope) {
        gridCreator.rectSlot(bounds = RectF(x = 0.0f, y = 0.0f, size = SizeF(width = 0.75f, height = 1.0f)), requireExtraNormalize = false)
        // The four small squares share x = 0.75 and step y by their own 0.25 height (0, 0.25, 0.5,
        // 0.75), so the column ends at 1.0.
        gridCreator.rectSlot(bounds = RectF(x = 0.75f, y = 0.0f, size = SizeF(width = 0.25f, height = 0.25f)), requireExtraNormalize = false)
        gridCreator.rectSlot(bounds = RectF(x = 0.75f, y = 0.25f, size = SizeF(width = 0.25f, height = 0.25f)), requireExtraNormalize = false)
        gridCreator.rectSlot(bounds = RectF(x = 0.75f, y = 0.5f, size = SizeF(width = 0.25f, height = 0.25f)), requireExtraNormalize = false)
        gridCreator.rectSlot(bounds = RectF(x = 0.75f, y = 0.75f, size = SizeF(width = 0.25f, height = 0.25f)), requireExtraNormalize = false)
    }
}
