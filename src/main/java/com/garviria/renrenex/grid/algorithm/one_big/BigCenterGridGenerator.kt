package com.garviria.renrenex.grid.algorithm.one_big

import com.garviria.renrenex.grid.algorithm.GridGenerator
import com.garviria.renrenex.grid.algorithm.adjustAndFilterBySlotNumber
import com.garviria.renrenex.grid.model.Grid
import com.garviria.renrenex.grid.model.PhotoWithIndex
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF
import com.garviria.renrenex.grid.model.algorithm

/**
 * Create rect grid which Put the first photo at the center.
 *
 * For example if there are 13 photos (including the one photo at the center), the first photo will
 * be Put at center and 12 photos will Put on the sides equally.
 */
class BigCenterGridGenerator : GridGenerator {

    override fun generate(canvasSize: SizeF, photos: List<PhotoWithIndex>): List<Grid> {
        if (photos.size < MIN_PHOTO_TO_GENERATE) return emptyList()

        val bigSlotAtCenter = RectF(0.25f, 0.25f, SizeF(0.5f, 0.5f))
        // These four strips wrap the center slot pinwheel-style. Each is 0.25 thick, and together
        // with the center slot they tile the unit square without overlap.
        val slotsAtSide = listOf(
            RectF(0.75f, 0.25f, SizeF(0.25f, 0.75f)),
            RectF(0f, 0f, SizeF(0.25f, 0.75f)),
            RectF(0.25f, 0f, SizeF(0.75f, 0.25f)),
            RectF(0f, 0.75f, SizeF(0.75f, 0.25f))).toMutableList()
        // Integer division: 13 photos give 3 slots per side and 13 slots in all. 14 photos still
        // give 3 per side, so 13 slots for 14 photos.
        val slotCountForEachSide = ((photos.size - 1) / 4)

        return algorithm("one_big") {
            grid("big center") {
                rectSlot(bigSlotAtCenter, requireExtraNormalize = false)
                slotsAtSide.forEach { rect ->
                    rect.divideByLongSide(slotCountForEachSide).forEach { rectSlot(it, requireExtraNormalize = false) }
                }
            }
        }.adjustAndFilterBySlotNumber(photos.size)
    }

    companion object {
        private const val MIN_PHOTO_TO_GENERATE = 5
    }
}
