package com.garviria.renrenex.grid.algorithm.pic_wall

/**
 * The aspect ratio a tree node should reach (targetValue) and the one its photos give
 * (actualValue).
 */
class PicWallTreeAspectRatios(
    var targetValue: Float = 1f,
    var actualValue: Float = 1f
) {
    fun greaterThanErrorToleranceRate(errToleranceRate: Float): Boolean =
        actualValue > targetValue * errToleranceRate

    fun lesserThanErrorToleranceRate(errToleranceRate: Float): Boolean =
        actualValue < targetValue / errToleranceRate
}
