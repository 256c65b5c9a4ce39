/*
 * Defines seven rectangular slots that tile 640 by 640 in three rows, each through rectSlot with
 * requireExtraNormalize set. The top and bottom rows each pair one 214 by 214 square with one
 * 426-wide cell, on opposite sides, and the middle row holds three cells.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGeneratorAllOptionsLambda49 : (GridCreationScope) -> Unit {
  override fun invoke(grid: GridCreationScope) {
    grid.rectSlot(
      bounds = RectF(426f, 426f, SizeF(214f, 214f)),
      requireExtraNormalize = true,
    )
    grid.rectSlot(
      bounds = RectF(0f, 426f, SizeF(426f, 214f)),
      requireExtraNormalize = true,
    )
    // The middle row spans y 214 to 426 and is 212 tall. Its cell widths of 214, 212 and 214 sum
    // to 640.
    grid.rectSlot(
      bounds = RectF(426f, 214f, SizeF(214f, 212f)),
      requireExtraNormalize = true,
    )
    grid.rectSlot(
      bounds = RectF(214f, 214f, SizeF(212f, 212f)),
      requireExtraNormalize = true,
    )
    grid.rectSlot(
      bounds = RectF(0f, 214f, SizeF(214f, 212f)),
      requireExtraNormalize = true,
    )
    // At the top, the wide cell is on the right at x 214. At the bottom it is on the left at x 0,
    // so the two rows mirror each other.
    grid.rectSlot(
      bounds = RectF(214f, 0f, SizeF(426f, 214f)),
      requireExtraNormalize = true,
    )
    grid.rectSlot(
      bounds = RectF(0f, 0f, SizeF(214f, 214f)),
      requireExtraNormalize = true,
    )
  }
}
