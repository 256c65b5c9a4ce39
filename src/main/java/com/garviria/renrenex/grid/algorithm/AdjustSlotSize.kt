/*
 * Forces a grid to an exact slot count. SVG slots are left unchanged. Rectangular slots are split
 * in half to add slots or merged with a connected neighbour to remove them.
 * adjustAndFilterBySlotNumber then discards any grid that still misses the required count.
 */
package com.garviria.renrenex.grid.algorithm

import com.garviria.renrenex.grid.model.Grid
import com.garviria.renrenex.grid.model.RectSlot
import com.garviria.renrenex.grid.model.SizeF
import com.garviria.renrenex.grid.model.SvgSlot

import kotlin.math.abs
import kotlin.math.max

/**
 * Grids whose adjustment could not reach the required count are dropped, so the result may be
 * shorter than the input.
 */
internal fun List<Grid>.adjustAndFilterBySlotNumber(
    numberOfSlotsRequired: Int
): List<Grid> {
    return map { adjustToSlotNumbersIfPossible(it, numberOfSlotsRequired) }
        .filter { it.slots.size == numberOfSlotsRequired }
}

fun adjustToSlotNumbersIfPossible(
    grid: Grid,
    numberOfSlotsRequired: Int
): Grid {
    // A positive range means slots must be added and a negative one means slots must be removed.
    // The range counts SVG slots too, although only rect slots are changed.
    val range = numberOfSlotsRequired - grid.slots.size
    if (range == 0) {
        return grid
    }
    val svgSlots = grid.slots.filterIsInstance(SvgSlot::class.java)
    val rectSlots = grid.slots.filterIsInstance<RectSlot>().toMutableList()
    if (range > 0) {
        // Split the last slots into two halves to increase slot numbers
        val initialSize = rectSlots.size
        // Each of the last range rect slots splits once. If range exceeds the rect count, every
        // rect slot splits and the grid stays short. Example: 3 rect slots and 5 required give
        // range 2, so slots 1 and 2 split into 4 pieces, and slot 0 makes 5.
        val startToSplit = max(0, rectSlots.size - range)
        val slotsAfterSplitting = mutableListOf<RectSlot>()
        for (i in startToSplit until initialSize) {
            val slot = rectSlots[i]
            // Slots wider than they are tall are cut into left and right halves; all others are
            // cut into top and bottom halves.
            val splitSlots = if (slot.normalizedBounds.width > slot.normalizedBounds.height) {
                slot.splitSlotVertically()
            } else {
                slot.splitSlotHorizontally()
            }
            slotsAfterSplitting += splitSlots
        }

        // Inserting each at position 0 reverses the order of the untouched slots, and the split
        // pieces follow them. SVG slots come first in the returned grid.
        for (unchangedSlot in rectSlots.subList(0, startToSplit)) {
            slotsAfterSplitting.add(0, unchangedSlot)
        }

        return grid.copy(slots = (svgSlots + slotsAfterSplitting))
    } else {
        // Merge slots to reduce slot numbers
        var rangeCount = abs(range)
        var index = rectSlots.lastIndex
        // The loop stops once enough merges have happened or no candidates remain. An unfinished
        // merge leaves a wrong count, which the filter then rejects.
        while (rangeCount != 0 && index >= 0) {
            val rectSlotsSizePreProcessing = rectSlots.size
            val normalizedSlotToBeMerged = rectSlots.getOrNull(index) ?: break
            rectSlots.mergeSlot(normalizedSlotToBeMerged)
            val rectSlotsSizePostProcessing = rectSlots.size
            if (rectSlotsSizePostProcessing != rectSlotsSizePreProcessing) {
                // One slot is reduced because a slot is merged, then recalculate range count
                rangeCount = abs(numberOfSlotsRequired - rectSlots.size)
                val reducedCountFromMerge = abs(range) - rangeCount
                // Merged slots are appended at the end, so index is placed before them and a
                // merged slot is not merged again. Example: 5 slots with 3 required; merging at
                // index 4 leaves 4 slots, rangeCount 1 and reduced 1, so index becomes 2.
                index = (rectSlots.size - 1) - reducedCountFromMerge
            } else {
                // If there is no change in slots, keep finding
                index -= 1
            }
        }

        return grid.copy(slots = (svgSlots + rectSlots))
    }
}

/**
 * Pairs slot with the last other slot that touches it horizontally or vertically. If no such slot
 * exists, or merge returns null, the list is unchanged, and the caller detects this by comparing
 * sizes.
 */
private fun MutableList<RectSlot>.mergeSlot(slot: RectSlot) {
    val secondSlotToBeMerged = lastOrNull {
        it != slot && (slot.isConnectedHorizontally(it) || slot.isConnectedVertically(it))
    } ?: return

    val mergedSlot = slot.merge(secondSlotToBeMerged) ?: return
    remove(slot)
    remove(secondSlotToBeMerged)
    // The merged slot goes to the end of the list, which the caller's index arithmetic relies on.
    add(mergedSlot)
}

private fun RectSlot.splitSlotHorizontally(): List<RectSlot> {
    val originBounds = normalizedBounds
    // Halves the height; the second piece starts at the original y plus that half.
    val newSlotSize = originBounds.size / SizeF(width = 1f, height = 2f)
    val slotA = originBounds.copy(size = newSlotSize)
    val slotB = originBounds.copy(y = originBounds.y + newSlotSize.height, size = newSlotSize)
    return listOf(RectSlot(slotA), RectSlot(slotB))
}

private fun RectSlot.splitSlotVertically(): List<RectSlot> {
    val originBounds = normalizedBounds
    // Halves the width; the second piece starts at the original x plus that half.
    val newSlotSize = originBounds.size / SizeF(width = 2f, height = 1f)
    val slotA = originBounds.copy(size = newSlotSize)
    val slotB = originBounds.copy(x = originBounds.x + newSlotSize.width, size = newSlotSize)
    return listOf(RectSlot(slotA), RectSlot(slotB))
}
