/*
 * Carries the inputs and running totals a layout is scored by; getCost adds blankArea and both
 * error sums, while canvasArea and avgArea only feed them.
 */
package com.garviria.renrenex.grid.algorithm.pic_wall

internal data class CostData(
        val canvasArea: Float,
        val blankArea: Float,
        val avgArea: Float,
        val avgAreaError: Float,
        val aspectRatioError: Float
) {

    companion object {
        val empty = CostData(0f, 0f, 0f, 0f, 0f)
    }

    fun getCost(): Float {
        return blankArea + avgAreaError + aspectRatioError
    }
}
