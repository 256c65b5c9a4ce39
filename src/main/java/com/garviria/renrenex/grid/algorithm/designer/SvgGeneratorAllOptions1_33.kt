/*
 * Divides the unit square into four equal full-height vertical strips. It registers one rectangle
 * slot per strip with the given scope, from left to right, using fractional coordinates with
 * requireExtraNormalize false.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGeneratorAllOptions1_33 : (GridCreationScope) -> Unit {

    override fun invoke(gridCreator: GridCreationScope) {
        // The strips start at x = 0, 0.25, 0.5 and 0.75, and each is 0.25 wide, so the last one
        // ends exactly at 1.0.
        gridCreator.rectSlot(bounds = RectF(x = 0.0f, y = 0.0f, size = SizeF(width = 0.25f, height = 1.0f)), requireExtraNormalize = false)
        gridCreator.rectSlot(bounds = RectF(x = 0.25f, y = 0.0f, size = SizeF(width = 0.25f, height = 1.0f)), requireExtraNormalize = false)
        gridCreator.rectSlot(bounds = RectF(x = 0.5f, y = 0.0f, size = SizeF(width = 0.25f, height = 1.0f)), requireExtraNormalize = false)
        gridCreator.rectSlot(bounds = RectF(x = 0.75f, y = 0.0f, size = SizeF(width = 0.25f, height = 1.0f)), requireExtraNormalize = false)
    }
}
