package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object AdditionSvgGeneratorAllOptions1_39 : (GridCreationScope) -> Unit {
    override fun invoke(grid: GridCreationScope) {
        // Three bands, 200+240+200=640. Only the middle band spans the full width, split 412+228.
        grid.rectSlot(RectF(320.0f, 0.0f, SizeF(320.0f, 200.0f)))
        grid.rectSlot(RectF(0.0f, 200.0f, SizeF(412.0f, 240.0f)))
        grid.rectSlot(RectF(412.0f, 200.0f, SizeF(228.0f, 240.0f)))
        grid.rectSlot(RectF(0.0f, 440.0f, SizeF(320.0f, 200.0f)))
    }
}
