/*
 * Declares one 500 by 500 square slot whose top-left and bottom-right corners are rounded and
 * whose other two corners stay sharp. It is passed to `svgSlot` as bounds plus an SVG path.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

@Suppress("ClassName", "MagicNumber")
internal object AdditionSvgOption6 : (GridCreationScope) -> Unit {
    override fun invoke(grid: GridCreationScope) {
        with(grid) {
            // The path starts at (317.2, 500) and goes left to (0, 500), then up to (0, 181.3).
            // Two Béziers round the top-left corner to (182.8, 0). Straight lines reach the sharp
            // corner (500, 0) and drop to (500, 318.7). Two more Béziers round the bottom-right
            // corner back to the start, so each rounded corner takes about 182 units of each edge.
            svgSlot(
                bounds = RectF(70.0f, 70.0f, size = SizeF(width = 499.99994f, height = 500.0f)),
                path = "M 317.23065185546875 500 L 0 500 L 0 181.28009033203125 " +
                        "C " +
                        "0.025242889299988747 133.19570922851562 " +
                        "19.291831970214844 87.08891296386719 " +
                        "53.564453125 53.09550476074219 " +
                        "C " +
                        "87.83707427978516 19.102096557617188 " +
                        "134.31051635742188 0.0041681923903524876 " +
                        "182.768798828125 0 " +
                        "L " +
                        "499.99993896484375 0 " +
                        "L " +
                        "499.99993896484375 318.71990966796875 " +
                        "C " +
                        "499.9789123535156 366.8055419921875 " +
                        "480.7134094238281 412.9147644042969 " +
                        "446.43988037109375 446.9090881347656 " +
                        "C " +
                        "412.16632080078125 480.9034118652344 " +
                        "365.69024658203125 500 " +
                        "317.23065185546875 500 " +
                        "Z"
            )
        }
    }
}
