/*
 * Declares one 500 by 500 slot whose top-right and bottom-left corners are cut off diagonally by
 * about 140 units. It is given to `svgSlot` as bounds plus a path of straight lines only.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

@Suppress("ClassName", "MagicNumber")
internal object AdditionSvgOption7 : (GridCreationScope) -> Unit {
    override fun invoke(grid: GridCreationScope) {
        with(grid) {
            svgSlot(
                bounds = RectF(70.0f, 70.0f, size = SizeF(width = 500.00006f, height = 500.00012f)),
                path = "M 359.50396728515625 0 L 0 0 L 0 359.5039367675781 L 140.4962158203125 500.0001220703125 L 500.00006103515625 500.0001220703125 L 500.00006103515625 140.4801483154297 L 359.50396728515625 0 Z"
            )
        }
    }
}
