package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGeneratorAllOptions1_38 : (GridCreationScope) -> Unit {

    override fun invoke(gridCreator: GridCreationScope) {
        // The left column holds two equal halves. The right column holds three rows, 0.325 + 0.35
        // + 0.325 = 1.0, with the middle row slightly taller.
        gridCreator.rectSlot(rectF = RectF(x = 0.0f, y = 0.0f, sizeF = SizeF(width = 0.5f, height = 0.5f)), isAbsolute = false)
        gridCreator.rectSlot(rectF = RectF(x = 0.0f, y = 0.5f, sizeF = SizeF(width = 0.5f, height = 0.5f)), isAbsolute = false)
        gridCreator.rectSlot(rectF = RectF(x = 0.5f, y = 0.0f, sizeF = SizeF(width = 0.5f, height = 0.325f)), isAbsolute = false)
        gridCreator.rectSlot(rectF = RectF(x = 0.5f, y = 0.325f, sizeF = SizeF(width = 0.5f, height = 0.35f)), isAbsolute = false)
        // This row starts at 0.325 + 0.35 = 0.675.
        gridCreator.rectSlot(rectF = RectF(x = 0.5f, y = 0.675f, sizeF = SizeF(width = 0.5f, height = 0.325f)), isAbsolute = false)
    }
}
