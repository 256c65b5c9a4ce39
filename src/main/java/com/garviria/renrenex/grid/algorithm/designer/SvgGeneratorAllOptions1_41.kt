package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGeneratorAllOptions1_41 : (GridCreationScope) -> Unit {

    override fun invoke(gridCreator: GridCreationScope) {
        // The right column's four 0.25 squares are declared in the order y 0.5, 0.25, 0, 0.75, not
        // top to bottom.
        gridCreator.rectSlot(rectF = RectF(x = 0.75f, y = 0.5f, sizeF = SizeF(width = 0.25f, height = 0.25f)), isAbsolute = false)
        gridCreator.rectSlot(rectF = RectF(x = 0.75f, y = 0.25f, sizeF = SizeF(width = 0.25f, height = 0.25f)), isAbsolute = false)
        gridCreator.rectSlot(rectF = RectF(x = 0.75f, y = 0.0f, sizeF = SizeF(width = 0.25f, height = 0.25f)), isAbsolute = false)
        gridCreator.rectSlot(rectF = RectF(x = 0.75f, y = 0.75f, sizeF = SizeF(width = 0.25f, height = 0.25f)), isAbsolute = false)
        // Two stacked 0.75 × 0.5 slots fill the left part.
        gridCreator.rectSlot(rectF = RectF(x = 0.0f, y = 0.5f, sizeF = SizeF(width = 0.75f, height = 0.5f)), isAbsolute = false)
        gridCreator.rectSlot(rectF = RectF(x = 0.0f, y = 0.0f, sizeF = SizeF(width = 0.75f, height = 0.5f)), isAbsolute = false)
    }
}
