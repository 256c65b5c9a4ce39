/*
 * Registers six slots in raw units that span about 640 on each axis, and every call passes
 * requireExtraNormalize true. The layout is a 360 square at the top right and two bands of cells
 * below y = 360.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGeneratorAllOptions1_43 : (GridCreationScope) -> Unit {

    override fun invoke(gridCreator: GridCreationScope) {
        // The first band is 134.03105 tall. The second band starts at 493.99976 and is 146.00026
        // tall, so it ends at 640.00002.
        gridCreator.rectSlot(bounds = RectF(x = 0.0f, y = 360.0f, size = SizeF(width = 280.0f, height = 134.03105f)), requireExtraNormalize = true)
        gridCreator.rectSlot(bounds = RectF(x = 0.0f, y = 493.99976f, size = SizeF(width = 280.0f, height = 146.00026f)), requireExtraNormalize = true)
        // The first band splits at x = 280 and x = 456: 280 + 175.95378 ≈ 455.95 and 456 +
        // 183.95378 ≈ 639.95.
        gridCreator.rectSlot(bounds = RectF(x = 280.0f, y = 360.0f, size = SizeF(width = 175.95378f, height = 134.03105f)), requireExtraNormalize = true)
        gridCreator.rectSlot(bounds = RectF(x = 456.0f, y = 360.0f, size = SizeF(width = 183.95378f, height = 134.03105f)), requireExtraNormalize = true)
        gridCreator.rectSlot(bounds = RectF(x = 280.0f, y = 493.99976f, size = SizeF(width = 360.0f, height = 146.00026f)), requireExtraNormalize = true)
        // This square is registered last, and its right edge is at 280 + 360 = 640.
        gridCreator.rectSlot(bounds = RectF(x = 280.0f, y = 0.0f, size = SizeF(width = 360.0f, height = 360.0f)), requireExtraNormalize = true)
    }
}
