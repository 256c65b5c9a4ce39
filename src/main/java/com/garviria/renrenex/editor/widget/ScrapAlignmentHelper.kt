/*
 * Computes magnetic snapping for a dragged scrap against the collage center and the collage edges.
 * prepareGuides must run first to set the center target and append the edge lines. align then
 * takes the bound and the proposed move and returns a result whose shift either snaps to a matched
 * line or passes dx and dy through. The threshold carries over between align calls: it widens
 * while the scrap is aligned and narrows once alignment is lost. clearAlignmentLines empties the
 * edge lines, which otherwise build up with each prepareGuides call.
 */
package com.garviria.renrenex.editor.widget

import com.garviria.common.CBPointF
import com.garviria.common.CBRectF
import com.garviria.common.CBSize
import com.garviria.renrenex.editor.widget.ScrapAlignmentHelper.ScrapAlignmentResult.AlignmentState
import kotlin.math.abs

/**
 * A helper to align the given scrap bound to the collage center and edges
 */
class ScrapAlignmentHelper(
    private val startAlignmentThreshold: Float = 15f,
    private val endAlignmentThreshold: Float = 20f,
    private var alignmentDetectDistance: Float = 600f,
) {

    /**
     * Outcome of one align call: shiftX and shiftY are the movement to apply, and the two flags
     * feed isAligned and isFullyAligned.
     */
    data class ScrapAlignmentResult(
        val alignmentState: AlignmentState = AlignmentState.Empty,

        val shiftX: Float = 0f,

        val shiftY: Float = 0f,

        val isHorizontal: Boolean = false,

        val isVertical: Boolean = false,
    ) {

        enum class AlignmentState {
            Align, UnAlign, Empty
        }

        val isAligned = isHorizontal || isVertical

        /**
         * Requires Align and both flags, which align only builds when matches were found on both
         * axes.
         */
        val isFullyAligned: Boolean
            get() = alignmentState == AlignmentState.Align && isHorizontal && isVertical


        companion object {
            fun createDefault() = ScrapAlignmentResult()
        }
    }

    /**
     * Set by prepareGuides; calling align before that throws UninitializedPropertyAccessException.
     */
    private lateinit var centerAlignmentTarget: CBPointF

    // Offsets that snap the bound onto the matched alignment line
    private var snapOffsetX: Float = 0f
    private var snapOffsetY: Float = 0f
    /**
     * Starts at the start threshold and is rewritten at the end of every align call.
     */
    private var currentThreshold = startAlignmentThreshold


    private var snapPoints =
        ArrayList<CBPointF>()

    // X positions the left and right edges align to
    private val horizontalLines = ArrayList<Float>()
    // Y positions the top and bottom edges align to
    private val verticalLines = ArrayList<Float>()

    /**
     * Float.MAX_VALUE marks "no match on this axis"; align resets both distances before running
     * the checks.
     */
    private var horizontalDistance = Float.MAX_VALUE
    private var verticalDistance = Float.MAX_VALUE

    private fun checkCenterAlignment(
        outerBound: CBRectF,
        dx: Float,
        dy: Float
    ) {
        val scrapCenterPoint = CBPointF(
            x = outerBound.centerX() + dx, y = outerBound.centerY() + dy
        )

        val distanceX = centerAlignmentTarget.x - scrapCenterPoint.x
        if (Math.abs(distanceX) < this.currentThreshold) {
            horizontalDistance = distanceX
            // With threshold 15, a target x of 500, a bound centerX of 480 and dx 10, the scrap
            // center is 490 and the distance is 10, so snapOffsetX becomes 20, which moves the
            // center exactly onto 500 instead of 490.
            snapOffsetX = centerAlignmentTarget.x - outerBound.centerX()
        }

        val distanceY = centerAlignmentTarget.y - scrapCenterPoint.y
        if (Math.abs(distanceY) < this.currentThreshold) {
            verticalDistance = distanceY
            snapOffsetY = centerAlignmentTarget.y - outerBound.centerY()
        }
    }

    private fun checkHorizontalAlignment(
        outerBound: CBRectF,
        dx: Float,
    ) {
        // Check magnetic alignment to horizontal lines
        val snapPointsX = listOf(outerBound.left, outerBound.right)

        // Each line is paired by index with one snap point: the first line with the left edge and
        // the second with the right edge. A later match overwrites an earlier one on the same
        // axis.
        horizontalLines.forEachIndexed { index, line ->
            val result = line - (snapPointsX[index] + dx)
            if (abs(result) < this.currentThreshold) {
                horizontalDistance = result
                snapOffsetX = line - snapPointsX[index]
            }
        }
    }

    private fun checkVerticalAlignment(
        outerBound: CBRectF,
        dy: Float,
    ) {

        // Check magnetic alignment to vertical lines
        val snapPointsY = listOf(outerBound.top, outerBound.bottom)

        verticalLines.forEachIndexed { index, line ->
            val result = line - (snapPointsY[index] + dy)
            if (abs(result) < this.currentThreshold) {
                verticalDistance = result
                snapOffsetY = line - snapPointsY[index]
            }
        }
    }

    /**
     * Process all the initial calculation needed before [align]
     */
    fun prepareGuides(
        anchorWidget: ParentScrap,
        collageSize: CBSize,
        scrapList: List<ParentScrap>,
    ) {

        // Collage center and edges are the alignment targets
        centerAlignmentTarget = collageSize.scale(0.5f).toCBPointF()

        horizontalLines.add(0f)
        horizontalLines.add(collageSize.width.toFloat())
        verticalLines.add(0f)
        verticalLines.add(collageSize.height.toFloat())
    }

    /**
     * Detect the alignment for the [outerBound] shift by [dx] and [dy]
     */
    fun align(
        outerBound: CBRectF,
        dx: Float,
        dy: Float
    ): ScrapAlignmentResult {

        // Reset related variables
        horizontalDistance = Float.MAX_VALUE
        verticalDistance = Float.MAX_VALUE
        snapOffsetX = 0f
        snapOffsetY = 0f

        // Order matters: the edge checks run after the center check, so an edge match within the
        // threshold overrides the center snap on that axis.
        checkCenterAlignment(outerBound, dx, dy)
        checkHorizontalAlignment(outerBound, dx)
        checkVerticalAlignment(outerBound, dy)

        // Branches on which distances were set; an axis without a match keeps the raw dx or dy as
        // its shift.
        val alignResult = when {
            horizontalDistance != Float.MAX_VALUE && verticalDistance != Float.MAX_VALUE -> {
                ScrapAlignmentResult(
                    alignmentState = AlignmentState.Align,
                    shiftX = snapOffsetX,
                    shiftY = snapOffsetY,
                    isHorizontal = true,
                    isVertical = true
                )
            }
            horizontalDistance != Float.MAX_VALUE -> {
                ScrapAlignmentResult(
                    alignmentState = AlignmentState.Align,
                    shiftX = snapOffsetX,
                    shiftY = dy,
                    isHorizontal = false,
                    isVertical = true
                )
            }
            verticalDistance != Float.MAX_VALUE -> {
                ScrapAlignmentResult(
                    alignmentState = AlignmentState.Align,
                    shiftX = dx,
                    shiftY = snapOffsetY,
                    isHorizontal = true,
                    isVertical = false
                )
            }
            else -> ScrapAlignmentResult(
                alignmentState = AlignmentState.UnAlign,
                shiftX = dx,
                shiftY = dy,
                isHorizontal = false,
                isVertical = false
            )
        }

        // Use the wider threshold while aligned, the start threshold otherwise
        currentThreshold = if (alignResult.isAligned) {
            // With the defaults, a scrap snaps when it comes within 15 units and then stays
            // snapped until a later distance reaches 20.
            endAlignmentThreshold
        } else {
            startAlignmentThreshold
        }

        return alignResult
    }

    /**
     * Empties only the edge lines; centerAlignmentTarget and currentThreshold keep their values.
     */
    fun clearAlignmentLines() {
        horizontalLines.clear()
        verticalLines.clear()
    }
}
