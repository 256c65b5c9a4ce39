/*
 * Tiles 0 to 640 on both axes with ten filled SVG paths. Four 160-wide squares run along y 480 to
 * 640, four 120-high strips fill the x 480 to 640 column above them, and two 480 by 240 blocks
 * fill the remaining x 0 to 480 area.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope

internal object SvgGeneratorAllOptions65 : (GridCreationScope) -> Unit {
  override fun invoke(grid: GridCreationScope) {
    grid.run {
      svgSlot(
        "M480,640 L640,640 L640,480 L480,480 L480,640 L480,640 Z",
        fillMode = true,
      )
      svgSlot(
        "M320,640 L480,640 L480,480 L320,480 L320,640 L320,640 Z",
        fillMode = true,
      )
      svgSlot(
        "M160,640 L320,640 L320,480 L160,480 L160,640 L160,640 Z",
        fillMode = true,
      )
      svgSlot(
        "M0,640 L160,640 L160,480 L-5.68434189e-14,480 L0,640 Z",
        fillMode = true,
      )
      // The column's 480 units of height split into four strips of 120, stepping down from y 480
      // to 0.
      svgSlot(
        "M480,480 L640,480 L640,360 L480,360 L480,480 Z",
        fillMode = true,
      )
      svgSlot(
        "M480,360 L640,360 L640,240 L480,240 L480,360 Z",
        fillMode = true,
      )
      svgSlot(
        "M480,240 L640,240 L640,120 L480,120 L480,240 Z",
        fillMode = true,
      )
      svgSlot(
        "M480,120 L640,120 L640,-1.42108547e-14 L480,-6.86297392e-15 L480,120 Z",
        fillMode = true,
      )
      // Coordinates like -8.52651283e-14 lie within far less than one unit of 0.
      svgSlot(
        "M1.76052028e-14,480 L480,480 L480,240 L-8.52651283e-14,240 L1.76052028e-14,480 Z",
        fillMode = true,
      )
      svgSlot(
        "M1.32261854e-13,240 L480,240 L480,-4.26325641e-14 L0,9.79717439e-15 L1.32261854e-13,240 Z",
        fillMode = true,
      )
    }
  }
}
