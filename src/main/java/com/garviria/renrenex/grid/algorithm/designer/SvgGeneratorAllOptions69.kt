/*
 * Splits a 640 by 640 canvas into ten filled rectangles in four rows of height 160: four cells at
 * the bottom, three in the next row, two halves above, and one full-width strip at the top. Calls
 * run right to left within a row and from the bottom row upward.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope

object SvgGeneratorAllOptions69 : ((GridCreationScope) -> Unit) {
    override fun invoke(grid: GridCreationScope) {
        grid.svgSlot(
            "M640,480 L640,640 L480,640 L480,480 L640,480 L640,480 Z",
            fillMode = true
        )
        grid.svgSlot(
            "M480,480 L480,640 L320,640 L320,480 L480,480 L480,480 Z",
            fillMode = true
        )
        grid.svgSlot(
            "M320,480 L320,640 L160,640 L160,480 L320,480 L320,480 Z",
            fillMode = true
        )
        grid.svgSlot(
            "M160,480 L160,640 L2.84217094e-14,640 L5.68434189e-14,480 L160,480 L160,480 Z",
            fillMode = true
        )
        // The three-cell row breaks at x 426 and 214, giving widths 214, 212 and 214, which add up
        // to 640.
        grid.svgSlot(
            "M640,320 L640,480 L426,480 L426,320 L640,320 L640,320 Z",
            fillMode = true
        )
        grid.svgSlot(
            "M426,320 L426,480 L214,480 L214,320 L426,320 L426,320 Z",
            fillMode = true
        )
        grid.svgSlot(
            "M214,320 L214,480 L0,480 L0,320 L214,320 L214,320 Z",
            fillMode = true
        )
        grid.svgSlot(
            "M640,160 L640,320 L320,320 L320,160 L640,160 L640,160 Z",
            fillMode = true
        )
        // Values such as 5.68434189e-14 lie within a tiny fraction of zero, so this half and the
        // top strip end on the left edge at x 0.
        grid.svgSlot(
            "M320,160 L320,320 L5.68434189e-14,320 L1.13686838e-13,160 L320,160 L320,160 Z",
            fillMode = true
        )
        grid.svgSlot(
            "M640,5.78132326e-14 L640,160 L1.13686838e-13,160 L2.27373675e-13,2.84217094e-14 L640,5.78132326e-14 L640,5.78132326e-14 Z",
            fillMode = true
        )
    }
}
