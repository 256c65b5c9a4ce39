/*
 * Splits a 640 by 640 canvas into ten filled rectangles on a 160-pixel grid, where some slots
 * merge neighbouring cells into wider bars. Calls go from the bottom row up, and right to left
 * within each row.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope

object SvgGeneratorAllOptions70 : ((GridCreationScope) -> Unit) {
    override fun invoke(grid: GridCreationScope) {
        grid.svgSlot(
            "M640,480 L640,640 L480,640 L480,480 L640,480 L640,480 Z",
            fillMode = true
        )
        // This bar covers x 0 to 480 of the bottom row, three cells wide, beside the single corner
        // cell at x 480.
        grid.svgSlot(
            "M480,480 L480,640 L4.26325641e-13,640 L5.1159077e-13,480 L480,480 L480,480 Z",
            fillMode = true
        )
        grid.svgSlot(
            "M640,320 L640,480 L480,480 L480,320 L640,320 L640,320 Z",
            fillMode = true
        )
        // Each middle row holds a 160-wide cell at each side and a 320-wide slot between them,
        // running from x 160 to 480.
        grid.svgSlot(
            "M480,320 L480,480 L160,480 L160,320 L480,320 L480,320 Z",
            fillMode = true
        )
        grid.svgSlot(
            "M160,320 L160,480 L0,480 L0,320 L160,320 L160,320 Z",
            fillMode = true
        )
        grid.svgSlot(
            "M640,160 L640,320 L480,320 L480,160 L640,160 L640,160 Z",
            fillMode = true
        )
        grid.svgSlot(
            "M480,160 L480,320 L160,320 L160,160 L480,160 Z",
            fillMode = true
        )
        grid.svgSlot(
            "M160,160 L160,320 L0,320 L0,160 L160,160 Z",
            fillMode = true
        )
        grid.svgSlot(
            "M640,5.78132326e-14 L640,160 L160,160 L160,2.84217094e-14 L640,5.78132326e-14 L640,5.78132326e-14 Z",
            fillMode = true
        )
        grid.svgSlot(
            "M160,5.78132326e-14 L160,160 L2.84217094e-14,160 L5.68434189e-14,2.84217094e-14 L160,5.78132326e-14 L160,5.78132326e-14 Z",
            fillMode = true
        )
    }
}
