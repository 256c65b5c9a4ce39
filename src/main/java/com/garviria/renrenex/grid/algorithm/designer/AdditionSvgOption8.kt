/*
 * Declares one rounded-square slot, 500 by 500, with all four corners rounded to a radius of about
 * 98.5. It is passed to `svgSlot` as bounds and an SVG path.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

@Suppress("ClassName", "MagicNumber")
internal object AdditionSvgOption8 : (GridCreationScope) -> Unit {
    override fun invoke(grid: GridCreationScope) {
        with(grid) {
            // Each corner is a single cubic Bézier whose control points lie 54.4 units in from the
            // arc's ends, which is 44.1 from the sharp corner and about 0.552 of the 98.5 radius,
            // the usual quarter-circle fit. The path runs anticlockwise on screen from (401.5, 0).
            // Every string fragment ends with a space so the numbers stay separated once
            // concatenated.
            svgSlot(
                bounds = RectF(70.0f, 70.0f, size = SizeF(width = 499.99994f, height = 500.00006f)),
                path = "M 401.46087646484375 0 " +
                        "L 98.53912353515625 0 " +
                        "C " +
                        "44.11748123168945 0 0 " +
                        "44.117496490478516 0 " +
                        "98.53913879394531 " +
                        "L 0 401.4609375 " +
                        "C " +
                        "0 455.882568359375 " +
                        "44.11748123168945 500.00006103515625 " +
                        "98.53912353515625 500.00006103515625 " +
                        "L " +
                        "401.46087646484375 500.00006103515625 " +
                        "C " +
                        "455.88250732421875 500.00006103515625 " +
                        "499.99993896484375 455.882568359375 " +
                        "499.99993896484375 401.4609375 " +
                        "L 499.99993896484375 98.53913879394531 " +
                        "C " +
                        "499.99993896484375 44.117496490478516 " +
                        "455.88250732421875 0 " +
                        "401.46087646484375 0 " +
                        "Z"
            )
        }
    }
}
