/*
 * Deduplicates and ranks candidate grids. filterStructurallyEqualGrids drops later grids whose
 * slot bounds match an earlier grid, and sort scores each grid and orders them ascending by score.
 * Scoring is tiered. A slot count that differs from the photo count decides the score alone, and
 * then an SVG-based penalty does. Only grids that pass both get the combined aspect-ratio,
 * cropping, asymmetry and empty-area penalties, computed from normalized slot bounds.
 */
package com.garviria.renrenex.grid.algorithm

import com.garviria.renrenex.grid.algorithm.designer.SvgGenerator
import com.garviria.renrenex.grid.model.Grid
import com.garviria.renrenex.grid.model.PhotoWithIndex
import com.garviria.renrenex.grid.model.SizeF
import com.garviria.renrenex.grid.model.Slot
import com.garviria.renrenex.grid.model.SvgSlot
import com.garviria.renrenex.grid.model.getIndexedInRange
import com.garviria.renrenex.grid.util.approximatelyEqual

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class GridOptimizer {

    companion object {
        /**
         * Tolerance for bounds comparisons and for the empty-area range check.
         */
        private const val epsilon = 0.0001f

        fun filterStructurallyEqualGrids(grids: List<Grid>): List<Grid> {
            // An already marked index is skipped as the second grid, but it still acts as the
            // first grid, so a duplicate of a duplicate is caught too. Of each equal group, the
            // lowest index survives.
            val strutturallyEqualIndices = mutableListOf<Int>()
            for (index in 0..grids.lastIndex - 1) {
                val first = grids[index]
                for (otherIndex in index + 1..grids.lastIndex) {
                    val second = grids[otherIndex]
                    if (otherIndex !in strutturallyEqualIndices && isTwoGridStructurallyEqual(first, second)) {
                        strutturallyEqualIndices += otherIndex
                    }
                }
            }
            return grids.filterIndexed { index, _ -> index !in strutturallyEqualIndices }
        }

        private fun isTwoGridStructurallyEqual(firstGrid: Grid, secondGrid: Grid): Boolean {
            if (firstGrid.slots.size != secondGrid.slots.size) {
                return false
            }

            // Both sides are sorted by x and then y, so the order of slots within a grid does not
            // affect equality.
            val firstGridSlots = firstGrid.slots.sortSlotsByPosition()
            val secondGridSlots = secondGrid.slots.sortSlotsByPosition()

            for (index in firstGrid.slots.indices) {
                val firstBounds = firstGridSlots[index].normalizedBounds
                val secondBounds = secondGridSlots[index].normalizedBounds
                // A slot with a non-empty SVG path makes the pair unequal, so grids containing
                // such slots are never removed as duplicates.
                if (
                    !firstBounds.x.approximatelyEqual(secondBounds.x, epsilon) ||
                    !firstBounds.y.approximatelyEqual(secondBounds.y, epsilon) ||
                    !firstBounds.width.approximatelyEqual(secondBounds.width, epsilon) ||
                    !firstBounds.height.approximatelyEqual(secondBounds.height, epsilon) ||
                    (firstGridSlots[index] as? SvgSlot)?.path?.isNotEmpty() == true ||
                    (secondGridSlots[index] as? SvgSlot)?.path?.isNotEmpty() == true
                ) {
                    return false
                }
            }
            return true
        }

        private fun List<Slot>.sortSlotsByPosition(): List<Slot> {
            return sortedWith(
                compareBy({ it.normalizedBounds.x }, { it.normalizedBounds.y })
            )
        }

        fun sort(grids: List<Grid>, canvasSize: SizeF, photos: List<PhotoWithIndex>): List<Grid> {
            val gridPenaltyWraps = grids.map { grid ->
                val slotNumberPenalty = calculateVacancyPenalty(grid, photos.size)
                val svgPenalty = calculateSVGPenalty(grid)
                // Example: 5 slots for 3 photos scores 200, the same as any grid with fewer slots
                // than photos, and that value is the whole penalty.
                when {
                    slotNumberPenalty > 0f -> GridPenaltyWrap.fromSinglePenalty(
                        penalty = slotNumberPenalty,
                        grid = grid
                    )
                    // Any non-zero SVG penalty likewise replaces the combined score.
                    svgPenalty != 0f -> GridPenaltyWrap.fromSinglePenalty(
                        penalty = svgPenalty,
                        grid = grid
                    )
                    else -> {
                        GridPenaltyWrap.fromCombinedPenalty(
                            inputAspectRatioMismatchPenalty = calculateAspectRatioMismatchPenalty(grid, photos),
                            inputCroppingPenalty = calculateCroppingPenalty(grid, canvasSize, photos),
                            inputAsymmetryPenalty = calculateAsymmetryPenalty(grid, canvasSize, photos),
                            inputEmptyBoundsPenalty = calculateEmptyBoundsPenalty(grid),
                            grid = grid
                        )
                    }
                }
            }

            // sortedWith is stable, so grids with equal penalties keep their generator order.
            return gridPenaltyWraps
                .sortedWith { p1, p2 -> p1.penalty.compareTo(p2.penalty) }
                .map { it.grid }
        }

        private fun calculateVacancyPenalty(
            grid: Grid,
            photoSize: Int
        ): Float {
            return with(grid.slots.size) {
                when {
                    this == photoSize -> {
                        0f
                    }
                    this < photoSize -> {
                        200f
                    }
                    else -> {
                        (this - photoSize) * 100f
                    }
                }
            }
        }

        private fun calculateCroppingPenalty(
            grid: Grid,
            canvasSize: SizeF,
            photos: List<PhotoWithIndex>
        ): Float {
            var croppingPenalty = 0f
            // Slots beyond the last photo are skipped whenever getIndexedInRange yields null.
            grid.slots.forEachIndexed { index, slot ->
                photos.getIndexedInRange(index)?.let { photo ->
                    val photoSize = photo.size
                    val slotBounds = slot.normalizedBounds
                    val slotRelativeSize = slotBounds.size

                    // The larger of the two fill scales makes the photo cover the slot, so one
                    // axis overflows. Example: a slot of 0.5 by 1 on a 1000 by 1000 canvas is 500
                    // by 1000 pixels. A 1000 by 500 photo gets scale 2 and becomes 2000 by 1000,
                    // so croppingX is 1500 and croppingY is 0.
                    val scale = max(
                        slotRelativeSize.width * canvasSize.width / photoSize.width,
                        slotRelativeSize.height * canvasSize.height / photoSize.height
                    )

                    val croppingX =
                        scale * photoSize.width - slotRelativeSize.width * canvasSize.width // potential horizontal cropping
                    val croppingY =
                        scale * photoSize.height - slotRelativeSize.height * canvasSize.height // potential vertical cropping
                    // The larger overflow is taken as a fraction of the scaled photo side, which
                    // is 1500 / 2000 = 0.75 in the example above. It is doubled when the matching
                    // ratio exceeds 1.2. A term comparing slot area with photo area is then added.
                    croppingPenalty +=
                            (if (croppingY > croppingX) {
                                (if (photoSize.aspectRatio > 1.2f) 2f else 1f) * croppingY / (scale * photoSize.height)
                            } else {
                                (if (photoSize.aspectRatioReciprocal > 1.2f) 2f else 1f) * croppingX / (scale * photoSize.width)
                            }) + (slot.normalizedBounds.size.area - photoSize.area) / photoSize.area * slot.normalizedBounds.size.area
                }
            }

            // The sum is divided by the slot count, not by the number of photos used.
            return croppingPenalty / grid.slots.size
        }

        private fun calculateAsymmetryPenalty(
            grid: Grid,
            canvasSize: SizeF,
            photos: List<PhotoWithIndex>
        ): Float {
            // With fewer than two photos, asymmetry is not scored.
            if (photos.size < 2) return 0f

            var offsetX = 0f
            var offsetY = 0f

            grid.slots.forEach { slot ->
                val centerX = slot.normalizedBounds.centerX
                val centerY = slot.normalizedBounds.centerY
                // Each center offset counts once and again scaled by photo count times slot area.
                // Example: 2 photos and a slot centered at x 0.75 with area 0.25 give an offset
                // term of 1 and a weight of 0.5, so the slot contributes 1.5. A mirrored slot
                // centered at 0.25 cancels it.
                val weight = 1 * photos.size * slot.normalizedBounds.size.area
                offsetX += (((centerX - 0.5f) / (0.5f * 0.5f)) + weight * ((centerX - 0.5f) / (0.5f * 0.5f)))
                offsetY += (((centerY - 0.5f) / (0.5f * 0.5f)) + weight * ((centerY - 0.5f) / (0.5f * 0.5f)))
            }

            // Symmetric layouts score 0; the result averages the absolute horizontal and vertical
            // sums.
            return (abs(offsetY) + abs(offsetX)) / 2
        }

        private fun calculateAspectRatioMismatchPenalty(
            grid: Grid,
            photos: List<PhotoWithIndex>
        ): Float {
            var mismatchPenalty = 0f
            grid.slots.forEachIndexed { index, slot ->
                photos.getIndexedInRange(index)?.let {
                    // Uses the smaller of the ratio difference and the reciprocal difference,
                    // weighted by slot area, and skips slots that have no photo.
                    val arDiff = abs(it.size.aspectRatio - slot.normalizedBounds.size.aspectRatio)
                    val arDiffInverse =
                        abs(it.size.aspectRatioReciprocal - slot.normalizedBounds.size.aspectRatioReciprocal)
                    mismatchPenalty += slot.normalizedBounds.size.area * min(arDiff, arDiffInverse)
                }
            }

            return mismatchPenalty

        }

        private fun calculateEmptyBoundsPenalty(
            grid: Grid
        ): Float {
            // Sum of the overlapping areas of every pair of slots
            var emptyBoundsSize = 0f
            var index = 0
            while (index < grid.slots.lastIndex) {
                var secondIndex = index + 1
                val firstSlot = grid.slots[index]
                while (secondIndex <= grid.slots.lastIndex) {
                    val secondSlot = grid.slots[secondIndex]
                    firstSlot.normalizedBounds.intersect(secondSlot.normalizedBounds)?.let {
                        emptyBoundsSize += it.size.area
                    }
                    secondIndex += 1
                }
                index += 1
            }
            // Covered area is the total slot area minus the overlaps
            val empty = grid.slots.map { it.normalizedBounds.size.area }.sum() -
                    emptyBoundsSize
            // Example: two non-overlapping 0.5 by 0.5 slots cover 0.5, which leaves 0.5 uncovered
            // and gives a penalty of 50.
            val normalizedEmptyBoundsSize = 1f - empty
            // Outside the tolerance, only a message is printed; the value is then clamped to the
            // range 0 to 1.
            if (normalizedEmptyBoundsSize !in -epsilon..1 + epsilon) {
                println("Normalized empty area size should be within 0f to 1f")
            }

            val constrainedValue =
                normalizedEmptyBoundsSize.coerceIn(0f, 1f)

            return 100 * constrainedValue
        }

        private fun calculateSVGPenalty(
            grid: Grid,
        ): Float {
            // Any name containing svg, including addition_svg, enters the SVG branch even without
            // SVG slots.
            val gridName = grid.name.orEmpty()
            val isNotIn2Up = gridName.contains("addition_svg") || gridName.contains("svg")

            if (grid.hasSvgSlots() || isNotIn2Up) {
                // Single-slot grids take a value looked up by name. Multi-slot grids need SVG
                // slots and a sequence parsed from the name, and score 1 plus that sequence. Every
                // other grid scores 0 and falls through to the combined score.
                if (grid.slots.size == 1) {
                    return getOneSlotSVGPenalty(gridName)
                } else if (grid.hasSvgSlots()) {
                    val sequence = SvgGenerator.gridSequenceFromName(gridName)
                    if (sequence != null) {
                        return 1 + sequence.toFloat()
                    }
                }
            }
            return 0f
        }

        private fun getOneSlotSVGPenalty(gridName: String): Float {
            // The first oneSlotSvgSequence entry whose subName appears in the name supplies the
            // value. With no match, the result is 0.
            val svgSequence = SvgGenerator.oneSlotSvgSequence.find {
                gridName.contains(it.subName)
            }
            if (svgSequence != null) {
                return svgSequence.penaltyValue
            }

            val svgBasicName = SvgGenerator.gridSequenceFromName(gridName)

            if (svgBasicName != null) {
                when (svgBasicName) {

                }

            }
            return 0f
        }

    }
}
