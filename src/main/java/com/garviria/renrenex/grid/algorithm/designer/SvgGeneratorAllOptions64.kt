/*
 * Tiles 0 to 640 on both axes with ten filled SVG paths. Eight 160 by 160 squares cover y 320 to
 * 640 in four columns and two rows, and two 320 by 320 squares cover y 0 to 320.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope

internal object SvgGeneratorAllOptions64 : (GridCreationScope) -> Unit {
  override fun invoke(grid: GridCreationScope) {
    grid.run {
      // Values such as 2.84217094e-14 lie within far less than one unit of 0, so this path is the
      // square from x 0 to 160 and y 480 to 640.
      svgSlot(
        "M160,480 L160,640 L2.84217094e-14,640 L5.68434189e-14,480 L160,480 Z",
        fillMode = true,
      )
      svgSlot(
        "M160,320 L160,480 L1.42108547e-13,480 L1.70530257e-13,320 L160,320 Z",
        fillMode = true,
      )
      // Repeating the start point before Z adds a zero-length segment and encloses no extra area.
      svgSlot(
        "M320,480 L320,640 L160,640 L160,480 L320,480 L320,480 Z",
        fillMode = true,
      )
      svgSlot(
        "M320,320 L320,480 L160,480 L160,320 L320,320 Z",
        fillMode = true,
      )
      svgSlot(
        "M480,480 L480,640 L320,640 L320,480 L480,480 Z",
        fillMode = true,
      )
      svgSlot(
        "M480,320 L480,480 L320,480 L320,320 L480,320 Z",
        fillMode = true,
      )
      svgSlot(
        "M640,480 L640,640 L480,640 L480,480 L640,480 Z",
        fillMode = true,
      )
      svgSlot(
        "M640,320 L640,480 L480,480 L480,320 L640,320 Z",
        fillMode = true,
      )
      svgSlot(
        "M320,1.15626465e-13 L320,320 L5.68434189e-14,320 L1.13686838e-13,5.68434189e-14 L320,1.15626465e-13 L320,1.15626465e-13 Z",
        fillMode = true,
      )
      svgSlot(
        "M640,1.15626465e-13 L640,320 L320,320 L320,5.68434189e-14 L640,1.15626465e-13 L640,1.15626465e-13 Z",
        fillMode = true,
      )
    }
  }
}
