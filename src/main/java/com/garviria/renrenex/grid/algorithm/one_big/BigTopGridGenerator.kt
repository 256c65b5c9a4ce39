package com.garviria.renrenex.grid.algorithm.one_big

import com.garviria.renrenex.grid.algorithm.GridGenerator
import com.garviria.renrenex.grid.algorithm.adjustAndFilterBySlotNumber
import com.garviria.renrenex.grid.model.Grid
import com.garviria.renrenex.grid.model.PhotoWithIndex
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF
import com.garviria.renrenex.grid.model.algorithm

/**
 * Create grid which Put the first photo at the top with constant height.
 *
 * For example there are 10 photos and the first photo will occupy the top of the poster with
 * constant height which equals to 3/8 of the whole poster height. The other 9 photos will Put
 * at the bottom with equal size which display like a perfect 3 x 3 rect grid.
 */
class BigTopGridGenerator : GridGenerator {

    private fun generateSlotsForBottom(numberOfSlots: Int): List<RectF> {
        val slots = mutableListOf<RectF>()
        // Truncated square root, so the bottom is always a size x size square. 10 photos fill it
        // as 3x3, but 11 photos still get 9 bottom slots and 3 photos get only 1.
        val size = Math.sqrt(numberOfSlots.toDouble()).toInt()
        val slotWidth = 1f / size
        // The bottom band is the 5/8 left under the top slot. With 3 per side, each slot is 1/3 x
        // 5/24.
        val slotHeight = (1f - TOP_SLOT_HEIGHT) / size
        for (y in 0 until size) {
            for (x in 0 until size) {
                slots.add(
                    RectF(
                        x = x * slotWidth,
                        y = y * slotHeight + TOP_SLOT_HEIGHT,
                        size = SizeF(slotWidth, slotHeight)
                    )
                )
            }
        }
        return slots
    }

    override fun generate(canvasSize: SizeF, photos: List<PhotoWithIndex>): List<Grid> {
        if (photos.size < MIN_PHOTO_TO_GENERATE) return emptyList()

        val slotsForBottom = generateSlotsForBottom(photos.size - 1)

        return algorithm("one_big") {
            grid("big top") {
                rectSlot(RectF(0f, 0f, SizeF(1f, TOP_SLOT_HEIGHT)), requireExtraNormalize = false)
                slotsForBottom.forEach { rectSlot(it, requireExtraNormalize = false) }
            }
        }.adjustAndFilterBySlotNumber(photos.size)
    }

    companion object {
        private const val MIN_PHOTO_TO_GENERATE = 3
        private const val TOP_SLOT_HEIGHT = 3f / 8f
    }
}
