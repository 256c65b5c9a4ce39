/*
 * Pairs a subName string with a Float penaltyValue as an immutable data class.
 */
package com.garviria.renrenex.grid.algorithm.designer

data class SvgSequence(
    val subName: String,
    val penaltyValue: Float
)
