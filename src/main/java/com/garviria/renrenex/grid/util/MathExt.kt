/*
 * Floating-point tolerance comparison, plus a search that splits a count into two rectangles of
 * one or two rows each whose cells add up to that count. Column counts are tried downward from
 * just above the square root, and if no exact split exists the count is lowered by one and
 * searched again.
 */
package com.garviria.renrenex.grid.util

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * The comparison is strict, so a difference exactly equal to epsilon gives false.
 */
fun Float.approximatelyEqual(other: Float, epsilon: Float): Boolean {
    return abs(this - other) < epsilon
}

/**
 * For example, 10 gives a = 4 and b = 2, leaving cut 2, then aa = 2 and bb = 1 make deltaCut 0, so
 * large is (2,4) and small is (1,2).
 */
fun findProductSumPair(inputNumber: Int): Pair<RowColumn, RowColumn> {
    require(inputNumber >= 2)

    var n = inputNumber

    // the rectangle with more columns
    val largeRectangle = RowColumn(0, 0)

    // the other rectangle
    val smallRectangle = RowColumn(0, 0)

    // retry with a smaller number until both rectangles are non-empty
    while (largeRectangle.row == 0 || largeRectangle.column == 0 ||
        smallRectangle.row == 0 || smallRectangle.column == 0
    ) {
        var isSolutionFound = false
        var a = sqrt(n.toDouble()).roundToInt() + 1
        while (a > 0 && !isSolutionFound) {
            // Rows start at 2 once n is at least 8, otherwise at 1, and never exceed 2.
            var b = max(1, min(2, n / 4))
            while (b < 3 && !isSolutionFound) {
                val cut = n - (b * a)
                if (cut >= 0) {
                    val possibleRectangle1 = RowColumn(b, a)

                    // find the factors for the next rectangle
                    var aa = sqrt(cut.toDouble()).roundToInt() + 1
                    while (aa > 0 && !isSolutionFound) {
                        var bb = max(1, min(2, cut / 4))
                        while (bb < 3 && !isSolutionFound) {
                            val deltaCut = cut - (bb * aa)
                            // A cut of 0 never matches, because aa = 1 with bb of at least 1
                            // already overshoots.
                            if (deltaCut == 0) {
                                val possibleRectangle2 = RowColumn(bb, aa)

                                // ok, the combination works !!!
                                if (possibleRectangle1.column > possibleRectangle2.column) {
                                    largeRectangle.updateTo(possibleRectangle1)
                                    smallRectangle.updateTo(possibleRectangle2)
                                } else {
                                    largeRectangle.updateTo(possibleRectangle2)
                                    smallRectangle.updateTo(possibleRectangle1)
                                }

                                isSolutionFound = true
                                // This leaves only the innermost loop, and isSolutionFound stops
                                // the outer ones.
                                break
                            }
                            bb++
                        }
                        aa--
                    }
                }
                b++
            }
            a--
        }
        // This also runs after success, but the result is already fixed by then.
        n--
    }
    return Pair(largeRectangle, smallRectangle)
}
