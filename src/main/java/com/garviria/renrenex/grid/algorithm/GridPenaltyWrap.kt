/*
 * Pairs a grid with one penalty score, given directly or combined from four weighted penalties.
 */
package com.garviria.renrenex.grid.algorithm

import com.garviria.renrenex.grid.model.Grid

/**
 * The private constructor means instances come only from the two companion factories.
 */
internal data class GridPenaltyWrap private constructor(
    val grid: Grid,
    val penalty: Float
) {
    companion object {
        /**
         * Empty-bounds penalty weighs eight times the aspect-ratio or asymmetry penalty; e.g.
         * inputs 1, 1, 1, 0.1 give 0.25 + 0.5 + 0.25 + 0.2 = 1.2.
         */
        fun fromCombinedPenalty(
            grid: Grid,
            inputAspectRatioMismatchPenalty: Float,
            inputCroppingPenalty: Float,
            inputAsymmetryPenalty: Float,
            inputEmptyBoundsPenalty: Float
        ): GridPenaltyWrap {
            // Weighted sum of the individual penalties
            return GridPenaltyWrap(
                grid = grid,
                penalty = inputAspectRatioMismatchPenalty * 0.25f +
                    inputCroppingPenalty * 0.5f +
                    inputAsymmetryPenalty * 0.25f +
                    inputEmptyBoundsPenalty * 2.0f
            )
        }

        fun fromSinglePenalty(
            grid: Grid,
            penalty: Float
        ): GridPenaltyWrap {
            return GridPenaltyWrap(
                grid = grid,
                penalty = penalty
            )
        }
    }
}
