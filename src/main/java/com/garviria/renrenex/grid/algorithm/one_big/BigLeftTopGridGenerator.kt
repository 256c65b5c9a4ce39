/*
 * Builds one layout for three or more photos: a large slot at the top-left corner, a block of
 * equal slots across the full width below it, and a block of equal slots to its right. generate
 * asks findProductSumPair for two row/column splits of the remaining photo count and may call
 * swap() on the right split. generateSlotSize then turns both splits into normalized rectangles.
 * The grid is kept only if its slot count matches the photos, and is then passed through
 * adjustAndFilterBySlotNumber.
 */
package com.garviria.renrenex.grid.algorithm.one_big

import com.garviria.renrenex.grid.algorithm.GridGenerator
import com.garviria.renrenex.grid.algorithm.adjustAndFilterBySlotNumber
import com.garviria.renrenex.grid.model.Grid
import com.garviria.renrenex.grid.model.PhotoWithIndex
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF
import com.garviria.renrenex.grid.model.algorithm
import com.garviria.renrenex.grid.util.RowColumn
import com.garviria.renrenex.grid.util.findProductSumPair

/**
 * Create grid which Put the first photo at the left-top corner.
 * The other photos are Put in slots below it and slots to the right of it.
 */
class BigLeftTopGridGenerator : GridGenerator {

    /**
     * Repacks the pair returned by findProductSumPair for the given count. The first entry is used
     * for the block below the corner slot and the second for the block on the right.
     */
    private fun generateRowColumn(photoSize: Int): Pair<RowColumn, RowColumn> {
        val (rowColumnPair1, rowColumnPair2) = findProductSumPair(photoSize).let {
            it.first to it.second
        }

        return rowColumnPair1 to rowColumnPair2
    }

    private fun generateSlotSize(
        bottomRowColumn: RowColumn,
        rightRowColumn: RowColumn
    ): Triple<RectF, List<RectF>, List<RectF>> {
        // The width is the share of the bottom columns not matched by right columns, and the
        // height gives up a quarter per bottom row; each is floored at 0.4. Example: bottom 1x3
        // and right 2x1 give width max(0.4, 2/3) ≈ 0.667 and height max(0.4, 0.75) = 0.75.
        val topLeftSlotSize = SizeF(
            Math.max(
                BIG_LEFT_SLOT_MINIMUM_NORMALIZED_SIZE,
                1f / bottomRowColumn.column * (bottomRowColumn.column - rightRowColumn.column)
            ),
            Math.max(
                BIG_LEFT_SLOT_MINIMUM_NORMALIZED_SIZE,
                1f - bottomRowColumn.row * 1f / 4f
            )
        )
        // Bottom slots split the full width and the height left under the corner slot, so in the
        // example each is 1/3 by 0.25.
        val bottomSlotSize = SizeF(
            1f / bottomRowColumn.column,
            (1f - topLeftSlotSize.height) / bottomRowColumn.row
        )
        // Right slots share the height above the bottom block, so in the example each is (1 -
        // 0.25) / 2 = 0.375 high and min(0.333, 0.333) wide.
        val rightSize = SizeF(
            Math.min(
                (1f - topLeftSlotSize.width) / rightRowColumn.column,
                bottomSlotSize.width * rightRowColumn.column
            ),
            (1f - (bottomSlotSize.height * bottomRowColumn.row)) / rightRowColumn.row
        )

        val leftTopSlot = RectF(0f, 0f, topLeftSlotSize)
        val bottomSlots = mutableListOf<RectF>()
        val rightSlots = mutableListOf<RectF>()

        for (row in 0 until bottomRowColumn.row) {
            for (column in 0 until bottomRowColumn.column) {
                // Bottom rows start at the corner slot's lower edge, with columns from x = 0.
                bottomSlots.add(RectF(column * bottomSlotSize.width,
                    topLeftSlotSize.height + row * bottomSlotSize.height,
                    bottomSlotSize))
            }
        }

        for (row in 0 until rightRowColumn.row) {
            for (column in 0 until rightRowColumn.column) {
                // Right columns start at the corner slot's right edge, with rows from y = 0.
                rightSlots.add(RectF(topLeftSlotSize.width + column * rightSize.width, row *
                    rightSize.height, rightSize))
            }
        }

        return Triple(leftTopSlot, bottomSlots, rightSlots)
    }

    private fun swapRightRowColumn(rightRowColumn: RowColumn) {
        // Calls swap() when the right block has a single row or more columns than rows. The return
        // value is unused, so only changes swap() makes to the object itself reach
        // generateSlotSize.
        if (rightRowColumn.row == 1 || (rightRowColumn.column > rightRowColumn.row)) {
            rightRowColumn.swap()
        }
    }

    override fun generate(canvasSize: SizeF, photos: List<PhotoWithIndex>): List<Grid> {
        if (photos.size < MIN_PHOTO_TO_GENERATE) return emptyList()

        val (rowColumnPair1, rowColumnPair2) = generateRowColumn(photos.size - 1)

        val bottomRowColumn = rowColumnPair1
        val rightRowColumn = rowColumnPair2

        swapRightRowColumn(rightRowColumn)

        val (leftTopSlot, bottomSlots, rightSlots)
            = generateSlotSize(bottomRowColumn, rightRowColumn)

        // The two splits plus the corner slot do not always add up to the photo count, so a layout
        // with a different slot count yields no grid at all.
        if (bottomSlots.size + 1 + rightSlots.size != photos.size) return emptyList()
        return algorithm("one_big") {
            grid("big left-top") {
                rectSlot(leftTopSlot, requireExtraNormalize = false)
                bottomSlots.forEach { rectSlot(it, requireExtraNormalize = false) }
                rightSlots.forEach { rectSlot(it, requireExtraNormalize = false) }
            }
        }.adjustAndFilterBySlotNumber(photos.size)
    }

    companion object {
        private const val MIN_PHOTO_TO_GENERATE = 3
        /**
         * Lower bound, in normalized units, for each side of the corner slot.
         */
        private const val BIG_LEFT_SLOT_MINIMUM_NORMALIZED_SIZE = 0.4f
    }

}
