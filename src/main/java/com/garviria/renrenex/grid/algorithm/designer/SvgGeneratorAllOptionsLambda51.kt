/*
 * Defines seven rectangular slots on a grid with a 213.3-unit step, each through rectSlot with
 * requireExtraNormalize set. Five cells are single steps, one cell on the right spans two rows,
 * and one cell along the bottom-left spans two columns.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGeneratorAllOptionsLambda51 : (GridCreationScope) -> Unit {
  override fun invoke(grid: GridCreationScope) {
    grid.rectSlot(
      bounds = RectF(213.3f, 0f, SizeF(213.3f, 213.3f)),
      requireExtraNormalize = true,
    )
    grid.rectSlot(
      bounds = RectF(213.3f, 213.3f, SizeF(213.3f, 213.3f)),
      requireExtraNormalize = true,
    )
    grid.rectSlot(
      bounds = RectF(426.6f, 426.6f, SizeF(213.3f, 213.3f)),
      requireExtraNormalize = true,
    )
    // The right column cell is 426.6 tall, covering the top two grid rows. The single cell at
    // (426.6, 426.6) sits below it.
    grid.rectSlot(
      bounds = RectF(426.6f, 0f, SizeF(213.3f, 426.6f)),
      requireExtraNormalize = true,
    )
    // The bottom-left cell is 426.6 wide, covering the first two grid columns of the bottom row.
    grid.rectSlot(
      bounds = RectF(0f, 426.6f, SizeF(426.6f, 213.3f)),
      requireExtraNormalize = true,
    )
    grid.rectSlot(
      bounds = RectF(0f, 0f, SizeF(213.3f, 213.3f)),
      requireExtraNormalize = true,
    )
    grid.rectSlot(
      bounds = RectF(0f, 213.3f, SizeF(213.3f, 213.3f)),
      requireExtraNormalize = true,
    )
  }
}
