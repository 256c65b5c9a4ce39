/*
 * Registers four 0.25 squares down the right column and two 0.75 × 0.5 slots on the left, all in
 * fractional coordinates with requireExtraNormalize false.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGeneratorAllOptions1_41 : (GridCreationScope) -> Unit {

    override fun invoke(gridCreator: GridCreationScope) {
        // The right-hand squares are registered in the order y = 0.5, 0.25, 0, 0.75, not top to
        // bottom, but together they still cover y from 0 to 1.0.
        gridCreator.rectSlot(bounds = RectF(x = 0.75f, y = 0.5f, size = SizeF(width = 0.25f, height = 0.25f)), requireExtraNormalize = false)
        gridCreator.rectSlot(bounds = RectF(x = 0.75f, y = 0.25f, size = SizeF(width = 0.25f, height = 0.25f)), requireExtraNormalize = false)
        gridCreator.rectSlot(bounds = RectF(x = 0.75f, y = 0.0f, size = SizeF(width = 0.25f, height = 0.25f)), requireExtraNormalize = false)
        gridCreator.rectSlot(bounds = RectF(x = 0.75f, y = 0.75f, size = SizeF(width = 0.25f, height = 0.25f)), requireExtraNormalize = false)
        // The bottom-left slot is registered before the top-left one, and the two meet at y = 0.5.
        gridCreator.rectSlot(bounds = RectF(x = 0.0f, y = 0.5f, size = SizeF(width = 0.75f, height = 0.5f)), requireExtraNormalize = false)
        gridCreator.rectSlot(bounds = RectF(x = 0.0f, y = 0.0f, size = SizeF(width = 0.75f, height = 0.5f)), requireExtraNormalize = false)
    }
}
