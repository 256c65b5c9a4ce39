/*
 * Clamps the horizontal edge being dragged in a corner resize, so the crop keeps a minimum width
 * of 15% of the image width and stays within 0..width. FixedRightResize moves the left edge
 * against a fixed right edge, and FixedLeftResize moves the right edge against a fixed left edge.
 * computeBoundary serves free resizing, while clampSpan serves the fixed-ratio case.
 */
package com.garviria.widget.view.crop.widget

import com.garviria.common.CBRect

sealed class HorizontalResizeStrategy {

    /**
     * Given the current spot being dragged return the x position to limit the resize
     */
    abstract fun computeBoundary(): Int

    abstract fun clampSpan(minWidth: Int, maxWidth: Int): Pair<Int, Int>

    class FixedRightResize(
        private val x: Int,
        private val startedArea: CBRect,
        private val width: Int
    ) : HorizontalResizeStrategy() {

        // Returns (span width, new left edge). The span from the clamped boundary to the fixed
        // right edge is checked against maxWidth first, then minWidth. Example: with right 600,
        // boundary 100 and maxWidth 400, the result is (400, 200).
        override fun clampSpan(minWidth: Int, maxWidth: Int): Pair<Int, Int> {
            val allowedChanges = (startedArea.right - computeBoundary())
                .also { allowedChanges ->
                    if (allowedChanges > maxWidth) return Pair(maxWidth, startedArea.right - maxWidth)
                    if (allowedChanges < minWidth) return Pair(minWidth, startedArea.right - minWidth)
                }

            return Pair(allowedChanges, startedArea.right - allowedChanges)
        }

        // Example: a width of 1000 gives a minimum of 150, so with right at 600 an x of 500
        // becomes 450 and an x of -20 becomes 0.
        override fun computeBoundary(): Int =
            (width * 0.15f).toInt().let { minResizeWidth ->
                maxOf(x.coerceAtMost(startedArea.right - minResizeWidth), 0)
            }
    }

    class FixedLeftResize(
        private val x: Int,
        private val startedArea: CBRect,
        private val width: Int
    ) : HorizontalResizeStrategy() {

        /**
         * Mirrors FixedRightResize: the span grows rightwards from the fixed left edge, and the
         * result is (span, new right edge).
         */
        override fun clampSpan(minWidth: Int, maxWidth: Int): Pair<Int, Int> {
            val allowedChanges = (computeBoundary() - startedArea.left)
                .also { allowedChanges ->
                    if (allowedChanges > maxWidth) return Pair(maxWidth, startedArea.left + maxWidth)
                    if (allowedChanges < minWidth) return Pair(minWidth, startedArea.left + minWidth)
                }

            return Pair(allowedChanges, startedArea.left + allowedChanges)
        }

        /**
         * Example: with a width of 1000 and left at 200, an x of 250 becomes 350 and an x of 1200
         * becomes 1000.
         */
        override fun computeBoundary(): Int =
            (width * 0.15f).toInt().let { minResizeWidth ->
                (x.coerceAtLeast(startedArea.left + minResizeWidth)).coerceAtMost(width)
            }
    }

}
