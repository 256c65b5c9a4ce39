/*
 * Defines seven rectangular slots in three columns of width 213.33 on a 640-tall area, each
 * through rectSlot with requireExtraNormalize set. The outer columns hold two 320-tall cells each,
 * and the middle column holds three 213.33-tall cells.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGeneratorAllOptionsLambda50 : (GridCreationScope) -> Unit {
  override fun invoke(grid: GridCreationScope) {
    // The middle column cells start at y 0, 213.33 and 426.66. Each is 213.33 tall, so they stack
    // without gaps.
    grid.rectSlot(
      bounds = RectF(213.33f, 213.33f, SizeF(213.33f, 213.33f)),
      requireExtraNormalize = true,
    )
    // The right column starts at x 426.66, which is two widths of 213.33. Its cells split the
    // height at y 320.
    grid.rectSlot(
      bounds = RectF(426.66f, 320f, SizeF(213.33f, 320f)),
      requireExtraNormalize = true,
    )
    grid.rectSlot(
      bounds = RectF(426.66f, 0f, SizeF(213.33f, 320f)),
      requireExtraNormalize = true,
    )
    grid.rectSlot(
      bounds = RectF(213.33f, 426.66f, SizeF(213.33f, 213.33f)),
      requireExtraNormalize = true,
    )
    grid.rectSlot(
      bounds = RectF(213.33f, 0f, SizeF(213.33f, 213.33f)),
      requireExtraNormalize = true,
    )
    grid.rectSlot(
      bounds = RectF(0f, 320f, SizeF(213.33f, 320f)),
      requireExtraNormalize = true,
    )
    grid.rectSlot(
      bounds = RectF(0f, 0f, SizeF(213.33f, 320f)),
      requireExtraNormalize = true,
    )
  }
}
