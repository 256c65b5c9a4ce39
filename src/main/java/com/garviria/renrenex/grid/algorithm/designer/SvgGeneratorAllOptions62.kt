/*
 * Registers nine rectangle slots of uneven sizes through rectSlot, which together tile 0 to 640 on
 * both axes with no gaps or overlap. The split lines do not align from band to band: the top band
 * splits at x 237, while the slots below it split at x 217.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGeneratorAllOptions62 : (GridCreationScope) -> Unit {
  override fun invoke(grid: GridCreationScope) {
    grid.run {
      // Each slot on the far edges reaches exactly 640, for example 389 + 251 = 640 and 438 + 202
      // = 640.
      rectSlot(
        RectF(389f, 438f, SizeF(251f, 202f)),
        requireExtraNormalize = true,
      )
      rectSlot(
        RectF(217f, 438f, SizeF(172f, 202f)),
        requireExtraNormalize = true,
      )
      rectSlot(
        RectF(0f, 398f, SizeF(217f, 242f)),
        requireExtraNormalize = true,
      )
      rectSlot(
        RectF(420f, 241f, SizeF(220f, 197f)),
        requireExtraNormalize = true,
      )
      rectSlot(
        RectF(217f, 220f, SizeF(203f, 218f)),
        requireExtraNormalize = true,
      )
      rectSlot(
        RectF(0f, 220f, SizeF(217f, 178f)),
        requireExtraNormalize = true,
      )
      rectSlot(
        RectF(420f, 0f, SizeF(220f, 241f)),
        requireExtraNormalize = true,
      )
      rectSlot(
        RectF(237f, 0f, SizeF(183f, 220f)),
        requireExtraNormalize = true,
      )
      rectSlot(
        RectF(0f, 0f, SizeF(237f, 220f)),
        requireExtraNormalize = true,
      )
    }
  }
}
