/*
 * Models the top or bottom edge of a crop area as two sealed variants. Each variant turns a ratio,
 * a width or a requested position y into a pixel edge measured from the starting area. Both
 * variants keep the edge at least 15% of the height away from the starting area's own edge.
 */
package com.garviria.widget.view.crop.widget

import com.garviria.common.CBRect
import kotlin.math.max
import kotlin.math.min

internal sealed class CropBoundary {

    abstract fun startOffset(ratio: Float): Int
    abstract fun insetOffset(ratio: Float): Int
    abstract fun edgeForWidth(width: Int, ratio: Float): Int
    abstract fun limitEdge(): Int

    class TopCropBoundary(
        private val y: Int,
        private val startedArea: CBRect,
        private val height: Int
    ) : CropBoundary() {

        override fun startOffset(ratio: Float) = (ratio * (height - startedArea.top)).toInt()

        override fun insetOffset(ratio: Float) = (height * .15f * ratio).toInt()

        /**
         * The height comes from width divided by ratio and is truncated, so width 300 at ratio 1.5
         * puts the edge 200 below top.
         */
        override fun edgeForWidth(width: Int, ratio: Float) =
            startedArea.top + (width / ratio).toInt()

        /**
         * Clamps y into the range from top plus 15% of height up to height. With height 1000, top
         * 100 and y 150, the result is 250.
         */
        override fun limitEdge() =
            min(max(y, startedArea.top + (height * .15f).toInt()), height)
    }

    class BottomCropBoundary(
        private val y: Int,
        private val startedArea: CBRect,
        private val height: Int
    ) : CropBoundary() {

        override fun startOffset(ratio: Float) = (ratio * startedArea.bottom).toInt()

        override fun insetOffset(ratio: Float) = (height * .15f * ratio).toInt()

        override fun edgeForWidth(width: Int, ratio: Float) =
            startedArea.bottom - (width / ratio).toInt()

        /**
         * This mirrors the top case and clamps y into the range from 0 up to bottom minus 15% of
         * height.
         */
        override fun limitEdge() =
            max(min(y, startedArea.bottom - (height * .15f).toInt()), 0)
    }
}
