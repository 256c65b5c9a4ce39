/*
 * Produces grids of equal rectangular slots for five or more photos. generate first tries every
 * exact factorization of the photo count whose two sides are both at most 5. Only when none exists
 * does it fall back to a square or near-square layout around the square root, whose slot count can
 * differ from the photo count. Either list is passed to adjustAndFilterBySlotNumber with the photo
 * count.
 */
package com.garviria.renrenex.grid.algorithm.one_big

import com.garviria.renrenex.grid.algorithm.GridGenerator
import com.garviria.renrenex.grid.algorithm.adjustAndFilterBySlotNumber
import com.garviria.renrenex.grid.model.Grid
import com.garviria.renrenex.grid.model.PhotoWithIndex
import com.garviria.renrenex.grid.model.SizeF
import kotlin.math.abs

/**
 * Create rect grid that contains equal slot size.
 *
 * For example the 16 photos layout is a perfect 4 x 4 grid.
 */
class EqualSizeGridGenerator : GridGenerator {
    /**
     * Example: 12 gives bigSide 4 → 4x3 and bigSide 3 → 3x4, while 2x6 and 1x12 fail the side
     * limit. A prime such as 7, or any count above 25, yields an empty list.
     */
    private fun createGridWithMaximumSideLimit(size: Int): List<Grid> {
        return mutableListOf<Grid>().apply {
            for (bigSide in MAXIMUM_NUMBER_OF_SLOT_FOR_SIDE downTo 1) {
                if (size >= bigSide && size % bigSide == 0) {
                    val smallSide = size / bigSide
                    if (bigSide <= MAXIMUM_NUMBER_OF_SLOT_FOR_SIDE &&
                        smallSide <= MAXIMUM_NUMBER_OF_SLOT_FOR_SIDE) {
                        add(
                            Grid.createByColsRows(
                                getName(bigSide, smallSide),
                                bigSide,
                                smallSide
                            )
                        )
                    }
                }
            }
        }
    }

    private fun createGridWithNOrPlusOneSide(size: Int): List<Grid> {
        return mutableListOf<Grid>().apply {
            // The square root is truncated, so sqrt*sqrt never exceeds size.
            val sqrt = Math.sqrt(size.toDouble()).toInt()
            // The square is chosen only when it is strictly closer to the count than
            // sqrt*(sqrt+1); on a tie or otherwise both orientations are added. Example: 7 has
            // sqrt 2 and distances 3 and 1, giving 3x2 and 2x3 (6 slots), while 37 has sqrt 6 and
            // distances 1 and 5, giving 6x6.
            if (abs(sqrt * sqrt - size) < abs(sqrt * (sqrt + 1) - size)) {
                add(
                    Grid.createByColsRows(
                        getName(sqrt, sqrt),
                        sqrt,
                        sqrt
                    )
                )
            } else {
                add(
                    Grid.createByColsRows(
                        getName(sqrt + 1, sqrt),
                        sqrt + 1,
                        sqrt
                    )
                )
                add(
                    Grid.createByColsRows(
                        getName(sqrt, sqrt + 1),
                        sqrt,
                        sqrt + 1
                    )
                )
            }
        }
    }

    /**
     * Yields names such as "one_big: equal size 4x3".
     */
    private fun getName(x: Int, y: Int): String = "$ALGORITHM_NAME: $GRID_NAME ${x}x$y"

    override fun generate(canvasSize: SizeF, photos: List<PhotoWithIndex>): List<Grid> {
        if (photos.size < MIN_PHOTO_TO_GENERATE) return emptyList()

        val size = photos.size
        // ifEmpty runs the fallback only when no exact factorization fits the side limit.
        val generatingResult = createGridWithMaximumSideLimit(size).ifEmpty {
            createGridWithNOrPlusOneSide(size)
        }

        return generatingResult.adjustAndFilterBySlotNumber(photos.size)
    }

    companion object {
        private const val MIN_PHOTO_TO_GENERATE = 5
        private const val MAXIMUM_NUMBER_OF_SLOT_FOR_SIDE = 5
        private const val ALGORITHM_NAME = "one_big"
        private const val GRID_NAME = "equal size"
    }
}
