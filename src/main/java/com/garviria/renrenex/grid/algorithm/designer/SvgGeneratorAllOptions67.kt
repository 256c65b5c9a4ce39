/*
 * Tiles 0 to 640 on both axes with ten filled SVG paths. Four 160 by 160 squares run along y 480
 * to 640 and four more along y 0 to 160. The band between them is split at x 160 into a 160 by 320
 * slot and a 480 by 320 slot.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope

internal object SvgGeneratorAllOptions67 : (GridCreationScope) -> Unit {
  override fun invoke(grid: GridCreationScope) {
    grid.run {
      // Each path repeats its start point before Z, a zero-length segment that adds no area.
      // Near-zero values such as 5.68434189e-14 lie within far less than one unit of 0.
      svgSlot(
        "M640,480 L640,640 L480,640 L480,480 L640,480 L640,480 Z",
        fillMode = true,
      )
      svgSlot(
        "M480,480 L480,640 L320,640 L320,480 L480,480 L480,480 Z",
        fillMode = true,
      )
      svgSlot(
        "M320,480 L320,640 L160,640 L160,480 L320,480 L320,480 Z",
        fillMode = true,
      )
      svgSlot(
        "M160,480 L160,640 L2.84217094e-14,640 L5.68434189e-14,480 L160,480 L160,480 Z",
        fillMode = true,
      )
      svgSlot(
        "M640,1.13686838e-13 L640,160 L480,160 L480,5.68434189e-14 L640,1.13686838e-13 L640,1.13686838e-13 Z",
        fillMode = true,
      )
      svgSlot(
        "M480,1.70530257e-13 L480,160 L320,160 L320,1.13686838e-13 L480,1.70530257e-13 L480,1.70530257e-13 Z",
        fillMode = true,
      )
      svgSlot(
        "M320,1.13686838e-13 L320,160 L160,160 L160,5.68434189e-14 L320,1.13686838e-13 L320,1.13686838e-13 Z",
        fillMode = true,
      )
      svgSlot(
        "M160,1.13686838e-13 L160,160 L0,160 L0,5.68434189e-14 L160,1.13686838e-13 L160,1.13686838e-13 Z",
        fillMode = true,
      )
      // This is the widest slot: x 160 to 640 and y 160 to 480, giving 480 by 320.
      svgSlot(
        "M640,160 L640,480 L160,480 L160,160 L640,160 L640,160 Z",
        fillMode = true,
      )
      svgSlot(
        "M160,160 L160,480 L2.84217094e-14,480 L5.68434189e-14,160 L160,160 L160,160 Z",
        fillMode = true,
      )
    }
  }
}
