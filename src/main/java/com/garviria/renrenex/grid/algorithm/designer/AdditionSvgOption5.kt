/*
 * Declares one arch-shaped slot: a 500 by 500 square whose top half is replaced by a semicircle.
 * It is given to `svgSlot` as a bounding rectangle plus an SVG path string.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

@Suppress("ClassName", "MagicNumber")
internal object AdditionSvgOption5 : (GridCreationScope) -> Unit {
    override fun invoke(grid: GridCreationScope) {
        with(grid) {
            // The path starts at (500, 500), goes left to (0, 500) and up to (0, ≈250). Four cubic
            // Béziers then pass (73, 73), (250, 0) and (427, 73) to end at (500, ≈250), tracing a
            // half circle of radius 250 about (250, 250). Path coordinates span 0 to 500, matching
            // the bounds size.
            svgSlot(
                bounds = RectF(70.0f, 70.0f, size = SizeF(width = 500.00006f, height = 500.0f)),
                path = "M 500.00006103515625 500 L 0 500 L 0 249.960205078125 " +
                        "C " +
                        "0.0211911853402853 183.65933990478516 " +
                        "26.369678497314453 120.08097457885742 " +
                        "73.25146484375 73.20667266845703 " +
                        "C " +
                        "120.13325119018555 26.33237075805664 " +
                        "183.7100372314453 -0.0000033876630283024678 " +
                        "250.00030517578125 3.2686746647032916e-13 " +
                        "C " +
                        "316.3044128417969 3.2686746647032916e-13 " +
                        "379.89234161376953 26.343570709228516 " +
                        "426.77642822265625 73.23516082763672 " +
                        "C " +
                        "473.66051483154297 120.12675094604492 " +
                        "500.00006103515625 183.7250747680664 " +
                        "500.00006103515625 250.039794921875 " +
                        "L 500.00006103515625 500 Z"
            )
        }
    }
}
