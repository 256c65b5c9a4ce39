/*
 * Defines seven rectangular slots that tile 640 by 640, each through rectSlot with
 * requireExtraNormalize set. A 214-wide right column holds three cells, the left part holds two
 * full-width bands, and a three-cell row runs along the bottom.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGeneratorAllOptionsLambda47 : (GridCreationScope) -> Unit {
  override fun invoke(grid: GridCreationScope) {
    grid.rectSlot(
      bounds = RectF(0f, 427f, SizeF(213f, 213f)),
      requireExtraNormalize = true,
    )
    grid.rectSlot(
      bounds = RectF(213f, 427f, SizeF(213f, 213f)),
      requireExtraNormalize = true,
    )
    // The bottom row has cells of width 213, 213 and 214 at x 0, 213 and 426. The last cell lines
    // up with the right column, which also starts at x 426.
    grid.rectSlot(
      bounds = RectF(426f, 427f, SizeF(214f, 213f)),
      requireExtraNormalize = true,
    )
    grid.rectSlot(
      bounds = RectF(426f, 214f, SizeF(214f, 213f)),
      requireExtraNormalize = true,
    )
    grid.rectSlot(
      bounds = RectF(426f, 0f, SizeF(214f, 214f)),
      requireExtraNormalize = true,
    )
    // Two 426-wide bands fill the top-left. Their heights of 214 and 213 meet the bottom row at y
    // 427.
    grid.rectSlot(
      bounds = RectF(0f, 214f, SizeF(426f, 213f)),
      requireExtraNormalize = true,
    )
    grid.rectSlot(
      bounds = RectF(0f, 0f, SizeF(426f, 214f)),
      requireExtraNormalize = true,
    )
  }
}
