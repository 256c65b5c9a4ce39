/*
 * Tags a tree node as one of two leaf kinds or a horizontal or vertical split.
 * divideByARConstraintOrRandom picks the split direction from how far the target ratio is from the
 * actual one.
 */
package com.garviria.renrenex.grid.algorithm.pic_wall

import kotlin.random.Random

enum class PicWallTreeNodeType {
    FIRST_LEAF_NODE,
    SECOND_LEAF_NODE,
    H_DIV_NODE,
    V_DIV_NODE;

    companion object {
        private const val AR_THRESHOLD = 2f

        private fun randomDivide() = if (Random.nextBoolean()) H_DIV_NODE else V_DIV_NODE

        /**
         * A target of 3 against an actual ratio of 1 exceeds 2x, giving V_DIV_NODE. A target of
         * 0.4 is below 1/2, giving H_DIV_NODE. A gap of exactly 2x falls through to a random
         * choice.
         */
        fun divideByARConstraintOrRandom(targetAR: Float, actualAR: Float): PicWallTreeNodeType {
            return when { // use random direction when ar matches
                targetAR > AR_THRESHOLD * actualAR -> V_DIV_NODE
                targetAR < actualAR / AR_THRESHOLD -> H_DIV_NODE
                else -> randomDivide()
            }
        }
    }

    fun isDivision(): Boolean {
        return this == H_DIV_NODE || this == V_DIV_NODE
    }

    fun isLeaf(): Boolean {
        return this == FIRST_LEAF_NODE || this == SECOND_LEAF_NODE
    }

    fun toSimpleString(): String {
        return when (this) {
            FIRST_LEAF_NODE -> "F"
            SECOND_LEAF_NODE -> "S"
            H_DIV_NODE -> "H"
            V_DIV_NODE -> "V"
        }
    }
}
