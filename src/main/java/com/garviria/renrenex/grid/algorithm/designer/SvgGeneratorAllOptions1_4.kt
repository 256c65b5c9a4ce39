/*
 * Registers one fractional slot at the origin that is full width and 0.75 tall, covering the top
 * three quarters of the unit square.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGeneratorAllOptions1_4 : (GridCreationScope) -> Unit {

    override fun invoke(gridCreator: GridCreationScope) {
        gridCreator.rectSlot(bounds = RectF(x = 0.0f, y = 0.0f, size = SizeF(width = 1.0f, height = 0.75f)), requireExtraNormalize = false)
    }
}
