package com.garviria.renrenex.editor.layoutpicker.fastmode.gridalgo

import com.garviria.renrenex.model.collage.CollageGridModel
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.model.collage.scrap.TextPlaceholderScrap
import app.util.keysWithValue
import kotlin.math.abs

object GridCellSwapper {

/**
 * Returns a copy of the mapping; the input map is never mutated.
 */
fun apply(scrapIndices: Map<BaseScrapModel, Int>, gridModel: CollageGridModel): Map<BaseScrapModel, Int> =
  scrapIndices.swapCells(gridModel)

// MARK: - private functions

/** Moves the text cell out of the largest or smallest cell. */
private fun Map<BaseScrapModel, Int>.swapCells(gridModel: CollageGridModel): Map<BaseScrapModel, Int> {

  val scrapIndices = toMutableMap()

  // Swap the photo used by the text cell and another cell with a better aspect ratio
  val scrapIds = keys.toList()

  // Only the first text placeholder is considered.
  val textScrapPosition = scrapIds.indexOfFirst { it is TextPlaceholderScrap }
  if (textScrapPosition == -1) return scrapIndices
  val textScrapId = scrapIds[textScrapPosition]
  val textCellIndex = this[textScrapId] ?: return scrapIndices
  val textCell = gridModel.slots[textCellIndex]

  // Defaults apply only when the grid has no cells.
  val maxArea = gridModel.slots.maxOfOrNull { it.area } ?: 1f
  val minArea = gridModel.slots.minOfOrNull { it.area } ?: 0f

  // Only swap if the text cell is either the largest or smallest
  if (textCell.area != maxArea && textCell.area != minArea) {
    return scrapIndices
  }

  // Find the cell with the closest aspect ratio
  val candidateCell = gridModel.slots
    .filter { it.area != minArea && it.area != maxArea }
    .sortedBy { abs(it.aspectRatio - textCell.aspectRatio) }
    .firstOrNull() ?: return scrapIndices

  val candidateCellIndex = gridModel.slots.indexOf(candidateCell)
  val candidateScrapId = keysWithValue(candidateCellIndex).first()
  if (!scrapIndices.containsKey(candidateScrapId)) return scrapIndices

  // Swaps the two cell indices so each scrap takes the other's cell.
  scrapIndices[textScrapId] = candidateCellIndex
  scrapIndices[candidateScrapId] = textCellIndex
  return scrapIndices
}
}
