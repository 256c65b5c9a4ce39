/*
 * Splits a 640 by 640 canvas into ten filled rectangles. The top and bottom rows each hold two
 * 320-wide halves, a 160-wide column on each side spans y 160 to 480, and a two-by-two block of
 * 160-pixel cells fills the middle.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope

object SvgGeneratorAllOptions72 : ((GridCreationScope) -> Unit) {
    override fun invoke(grid: GridCreationScope) {
        grid.svgSlot(
            "M640,480 L640,640 L320,640 L320,480 L640,480 L640,480 Z",
            fillMode = true
        )
        grid.svgSlot(
            "M320,480 L320,640 L2.84217094e-13,640 L3.41060513e-13,480 L320,480 L320,480 Z",
            fillMode = true
        )
        // This right column is 320 tall and covers both middle rows at once; the left column
        // mirrors it at x 0 to 160.
        grid.svgSlot(
            "M640,160 L640,480 L480,480 L480,160 L640,160 L640,160 Z",
            fillMode = true
        )
        // The centre block is added in the order lower-right, upper-right, lower-left, upper-left.
        grid.svgSlot(
            "M480,320 L480,480 L320,480 L320,320 L480,320 L480,320 Z",
            fillMode = true
        )
        grid.svgSlot(
            "M480,160 L480,320 L320,320 L320,160 L480,160 L480,160 Z",
            fillMode = true
        )
        grid.svgSlot(
            "M320,320 L320,480 L160,480 L160,320 L320,320 L320,320 Z",
            fillMode = true
        )
        grid.svgSlot(
            "M320,160 L320,320 L160,320 L160,160 L320,160 L320,160 Z",
            fillMode = true
        )
        grid.svgSlot(
            "M160,160 L160,480 L0,480 L0,160 L160,160 L160,160 Z",
            fillMode = true
        )
        grid.svgSlot(
            "M640,5.78132326e-14 L640,160 L320,160 L320,2.84217094e-14 L640,5.78132326e-14 L640,5.78132326e-14 Z",
            fillMode = true
        )
        grid.svgSlot(
            "M320,5.78132326e-14 L320,160 L5.68434189e-14,160 L1.13686838e-13,2.84217094e-14 L320,5.78132326e-14 L320,5.78132326e-14 Z",
            fillMode = true
        )
    }
}
