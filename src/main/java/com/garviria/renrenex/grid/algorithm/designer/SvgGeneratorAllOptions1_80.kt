/*
 * Draws a honeycomb of fourteen filled polygons over 640 by 640, arranged in four columns of cells
 * that are each a third of the height tall. The first and third columns start at y 0, while the
 * second and fourth are shifted down by half a cell, so their end pieces are clipped halves.
 * Neighbouring polygons repeat the same vertex strings, so shared edges meet on identical points.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope

internal object SvgGeneratorAllOptions1_80 : (GridCreationScope) -> Unit {
    override fun invoke(grid: GridCreationScope) {
        // These three pentagons are hexagons cut off at x=0. Each is 213.3 tall, and its point
        // reaches x 192 at mid-height (106.6, 320 and 533.3).
        grid.svgSlot(
            path = "M0,0 L128,0 L192,106.6 L128,213.3 L0,213.3 L0,0 Z",
            fillMode = true,
        )
        grid.svgSlot(
            path = "M0,213.3 L128,213.3 L192,320 L128,426.6 L0,426.6 L0,213.3 Z",
            fillMode = true,
        )
        grid.svgSlot(
            path = "M0,426.6 L128,426.6 L192,533.3 L128,640 L0,640 L0,426.6 Z",
            fillMode = true,
        )
        // This trapezoid and the one ending at y 640 are the clipped top and bottom halves of the
        // shifted column. The two full hexagons between them are each 256 wide, running from x 128
        // to 384.
        grid.svgSlot(
            path = "M128,0 L384,0 L320,106.6 L192,106.6 L128,0 Z",
            fillMode = true,
        )
        grid.svgSlot(
            path = "M192,106.6 L320,106.6 L384,213.3 L320,320 L192,320 L128,213.3 L192,106.6 Z",
            fillMode = true,
        )
        grid.svgSlot(
            path = "M192,320 L320,320 L384,426.6 L320,533.3 L192,533.3 L128,426.6 L192,320 Z",
            fillMode = true,
        )
        grid.svgSlot(
            path = "M192,533.3 L320,533.3 L384,640 L128,640 L192,533.3 Z",
            fillMode = true,
        )
        // These three full hexagons span x 320..576 and share the row starts 0, 213.3 and 426.6
        // with the left-edge column.
        grid.svgSlot(
            path = "M384,0 L512,0 L576,106.6 L512,213.3 L384,213.3 L320,106.6 L384,0 Z",
            fillMode = true,
        )
        grid.svgSlot(
            path = "M384,213.3 L512,213.3 L576,320 L512,426.6 L384,426.6 L320,320 L384,213.3 Z",
            fillMode = true,
        )
        grid.svgSlot(
            path = "M384,426.6 L512,426.6 L576,533.3 L512,640 L384,640 L320,533.3 L384,426.6 Z",
            fillMode = true,
        )
        // The right-edge column repeats the half-cell offset and is clipped at x 640, which leaves
        // quadrilaterals at the corners and pentagons between them.
        grid.svgSlot(
            path = "M512,0 L640,0 L640,106.6 L576,106.6 L512,0 Z",
            fillMode = true,
        )
        grid.svgSlot(
            path = "M576,106.6 L640,106.6 L640,320 L576,320 L512,213.3 L576,106.6 Z",
            fillMode = true,
        )
        grid.svgSlot(
            path = "M576,320 L640,320 L640,533.3 L576,533.3 L512,426.6 L576,320 Z",
            fillMode = true,
        )
        grid.svgSlot(
            path = "M576,533.3 L640,533.3 L640,640 L512,640 L576,533.3 Z",
            fillMode = true,
        )
    }
}
