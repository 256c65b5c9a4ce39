/*
 * Declares one diamond-shaped slot, a square rotated 45 degrees, passed to `svgSlot` as bounds and
 * an SVG path.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

@Suppress("ClassName", "MagicNumber")
internal object AdditionSvgOption9 : (GridCreationScope) -> Unit {
    override fun invoke(grid: GridCreationScope) {
        with(grid) {
            // The four vertices are the midpoints of the edges of the 565.69-unit bounds, so the
            // diamond touches every side of its box.
            svgSlot(
                bounds = RectF(37.0f, 37.0f, size = SizeF(width = 565.6854f, height = 565.6854f)),
                path = "M 282.84271240234375 0 " +
                        "L 565.6854248046875 282.84271240234375 " +
                        "L 282.84271240234375 565.6854248046875 " +
                        "L 0 282.84271240234375 " +
                        "L 282.84271240234375 0 " +
                        "Z"
            )
        }
    }
}
