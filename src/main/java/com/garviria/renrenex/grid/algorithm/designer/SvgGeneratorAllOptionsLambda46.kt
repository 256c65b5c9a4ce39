/*
 * Defines seven rectangular slots that tile 640 by 640, each through rectSlot with
 * requireExtraNormalize set. A full-height centre column is flanked by two side columns, and each
 * side column is split into three stacked cells.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGeneratorAllOptionsLambda46 : (GridCreationScope) -> Unit {
  override fun invoke(grid: GridCreationScope) {
    // The centre column spans x 212 to 428 and is 216 wide. With two 212-wide side columns, the
    // widths sum to 640.
    grid.rectSlot(
      bounds = RectF(212f, 0f, SizeF(216f, 640f)),
      requireExtraNormalize = true,
    )
    // In each side column the three heights are 214, 212 and 214, which sum to 640. The cells sit
    // at y 0, 214 and 426.
    grid.rectSlot(
      bounds = RectF(428f, 426f, SizeF(212f, 214f)),
      requireExtraNormalize = true,
    )
    grid.rectSlot(
      bounds = RectF(428f, 214f, SizeF(212f, 212f)),
      requireExtraNormalize = true,
    )
    grid.rectSlot(
      bounds = RectF(428f, 0f, SizeF(212f, 214f)),
      requireExtraNormalize = true,
    )
    grid.rectSlot(
      bounds = RectF(0f, 426f, SizeF(212f, 214f)),
      requireExtraNormalize = true,
    )
    grid.rectSlot(
      bounds = RectF(0f, 214f, SizeF(212f, 212f)),
      requireExtraNormalize = true,
    )
    grid.rectSlot(
      bounds = RectF(0f, 0f, SizeF(212f, 214f)),
      requireExtraNormalize = true,
    )
  }
}
