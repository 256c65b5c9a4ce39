package com.garviria.renrenex.editor.gesture

import app.util.isWithinTolerance
import com.garviria.common.CBSizeF
import com.garviria.renrenex.editor.model.SlotEdge
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.CollageSlotController
import com.garviria.renrenex.editor.widget.ParentScrap
import com.garviria.renrenex.model.collage.CollageSlot
import com.garviria.util.AngleMath
import kotlin.math.round

/**
 * Encapsulates all context needed to move slot edges during drag resizing.
 *
 * This includes the resize range, snap positions, impacted slots/scraps, and
 * all logic for collecting, filtering, and de-duplicating these pieces.
 */
internal data class ResizerContext(
    val impactedSlots: List<SlotSnapshot>,
    private val resizableRange: ResizableRange,
    private val snapPositions: List<Float>,
    val impactedScraps: List<ParentScrap>,
    val touchingEdge: SlotEdge,
    private val snapThreshold: Float,
) {
    val isHorizontal: Boolean = when (touchingEdge) {
        SlotEdge.Top, SlotEdge.Bottom -> true
        SlotEdge.Left, SlotEdge.Right -> false
    }

    /**
     * The first match in ascending order wins, not the nearest one.
     */
    private fun findSnapPosition(position: Float): Float? =
        snapPositions.firstOrNull { position.isWithinTolerance(it, snapThreshold) }

    /**
     * @param offset - absolute offset
     * @return offset of the (possibly snapped) edge from its original position, positive when the slot grows
     */
    fun computeSnapOffset(offset: Float): Float {
        // An empty range means some impacted slot is already below the minimum size, so the edge
        // does not move.
        if (resizableRange == ResizableRange.getEmpty()) {
            return 0f
        }

        // collectImpactedSlots always puts the dragged slot first, so index 0 is the slot whose
        // edge the user grabbed, and the list is never empty.
        val touchingSlot = impactedSlots[0].slot
        val edge = impactedSlots[0].resizeEdge
        val edgePos = edge.edgeOf(touchingSlot)

        // Clamp first, then snap. Snap positions were filtered to the same range, so a snapped
        // value also stays inside it.
        val clampedPos = resizableRange.clamp(edgePos + offset)
        val snappedPos = findSnapPosition(clampedPos) ?: clampedPos

        var snapOffset = snappedPos - edgePos
        // Top and Left edges grow the slot by moving toward smaller coordinates, so their sign is
        // flipped. For example, a Left edge at 0.4 snapped to 0.3 gives -0.1, returned as 0.1.
        snapOffset = when (edge) {
            SlotEdge.Top, SlotEdge.Left -> -snapOffset
            SlotEdge.Bottom, SlotEdge.Right -> snapOffset
        }
        return snapOffset
    }
    companion object {
        /**
         * Collects all slots that must be resized together when dragging a given edge.
         *
         * Recursively traverses adjacent slots that share the resize edge.
         */
        private fun collectImpactedSlots(
            slot: CollageSlot,
            whichSide: SlotEdge,
            slotCandidates: MutableList<CollageSlot>,
            allSlots: List<CollageSlot>,
        ): List<SlotSnapshot> {
            val out = mutableListOf(SlotSnapshot(slot.copyWith(), allSlots.indexOf(slot), whichSide))

            val oppositeSide = whichSide.opposite()
            val adjacentSlots = slotCandidates.filter { areAdjacentAligned(slot, whichSide, it, oppositeSide) }
            // Matched slots leave the shared candidate list before recursing, so each slot is
            // collected at most once and the recursion ends.
            slotCandidates.removeAll(adjacentSlots)

            for (adjacentSlot in adjacentSlots) {
                // The neighbour touches with its opposite side. Recursing from that side finds
                // slots on the original side again, so the group alternates across one shared
                // line.
                out += collectImpactedSlots(adjacentSlot, oppositeSide, slotCandidates, allSlots)
            }

            return out
        }

        /**
         * Collects snap positions from a source slot's edge and the matching edges of other slots.
         */
        private fun collectSnapPositions(
            slot: CollageSlot,
            otherSlots: List<CollageSlot>,
            getSourceEdgePos: (CollageSlot) -> Float,
            getCandidateEdgePos: (CollageSlot) -> Float,
            getSnapPos: (CollageSlot) -> List<Float>,
        ): List<Float> {
            val sourceEdgePos = getSourceEdgePos(slot)
            return otherSlots
                .filter { getCandidateEdgePos(it).isWithinTolerance(sourceEdgePos, SNAP_TOLERANCE) }
                .flatMap { getSnapPos(it) }
        }

        /**
         * Snap positions are where a resizing edge can snap to.
         *
         * For a top or bottom edge these are the top and bottom edges of the slots directly
         * beside the slot; for a left or right edge, the left and right edges of the slots
         * directly above or below it.
         */
        private fun snapPositionsFor(slot: CollageSlot, whichSide: SlotEdge, otherSlots: List<CollageSlot>): List<Float> =
            when (whichSide) {
                SlotEdge.Top, SlotEdge.Bottom -> {
                    // Check if my left or right edge is adjacent to any of their right or left edges
                    val leftAligned = collectSnapPositions(slot, otherSlots, { it.left }, { it.right }, { listOf(it.top, it.bottom) })
                    val rightAligned = collectSnapPositions(slot, otherSlots, { it.right }, { it.left }, { listOf(it.top, it.bottom) })
                    leftAligned + rightAligned
                }
                SlotEdge.Left, SlotEdge.Right -> {
                    // Check if my top or bottom edge is adjacent to any of their bottom or top edges
                    val topAligned = collectSnapPositions(slot, otherSlots, { it.top }, { it.bottom }, { listOf(it.left, it.right) })
                    val bottomAligned = collectSnapPositions(slot, otherSlots, { it.bottom }, { it.top }, { listOf(it.left, it.right) })
                    topAligned + bottomAligned
                }
            }

        private fun computeResizableRange(
            touchingEdge: SlotEdge,
            slot: CollageSlot,
            normalizedMinSlotSize: CBSizeF,
        ): ResizableRange {
            val isHorizontalEdge = touchingEdge == SlotEdge.Top || touchingEdge == SlotEdge.Bottom
            // Rounding keeps a slot exactly at the minimum size from being rejected by float
            // error.
            if (isHorizontalEdge && slot.size2.height.round3() < normalizedMinSlotSize.height.round3()) return ResizableRange.getEmpty()
            if (!isHorizontalEdge && slot.size2.width.round3() < normalizedMinSlotSize.width.round3()) return ResizableRange.getEmpty()
            return when (touchingEdge) {
                // The edge may go from 0 up to the point that still leaves the minimum width.
                SlotEdge.Left -> ResizableRange(0f, slot.right - normalizedMinSlotSize.width)
                SlotEdge.Right -> ResizableRange(slot.left + normalizedMinSlotSize.width, 1f)
                SlotEdge.Top -> ResizableRange(0f, slot.bottom - normalizedMinSlotSize.height)
                SlotEdge.Bottom -> ResizableRange(slot.top + normalizedMinSlotSize.height, 1f)
            }
        }

        /** Whether two ranges are nearly identical or overlap. */
        private fun rangesOverlap(minA: Float, maxA: Float, minB: Float, maxB: Float): Boolean =
            (AngleMath.isNearlyEqual(minA, minB, 0.001f) && AngleMath.isNearlyEqual(maxA, maxB, 0.001f)) ||
                (minA.round3() < maxB.round3() && maxA.round3() > minB.round3())

        private fun areAdjacentAligned(
            slotA: CollageSlot,
            sideA: SlotEdge,
            slotB: CollageSlot,
            sideB: SlotEdge,
        ): Boolean {
            val (aPos, aMin, aMax) = when (sideA) {
                SlotEdge.Left -> Triple(slotA.originX, slotA.originY, slotA.originY + slotA.heightRatio)
                SlotEdge.Right -> Triple(slotA.originX + slotA.widthRatio, slotA.originY, slotA.originY + slotA.heightRatio)
                SlotEdge.Top -> Triple(slotA.originY, slotA.originX, slotA.originX + slotA.widthRatio)
                SlotEdge.Bottom -> Triple(slotA.originY + slotA.heightRatio, slotA.originX, slotA.originX + slotA.widthRatio)
            }
            val (bPos, bMin, bMax) = when (sideB) {
                SlotEdge.Left -> Triple(slotB.originX, slotB.originY, slotB.originY + slotB.heightRatio)
                SlotEdge.Right -> Triple(slotB.originX + slotB.widthRatio, slotB.originY, slotB.originY + slotB.heightRatio)
                SlotEdge.Top -> Triple(slotB.originY, slotB.originX, slotB.originX + slotB.widthRatio)
                SlotEdge.Bottom -> Triple(slotB.originY + slotB.heightRatio, slotB.originX, slotB.originX + slotB.widthRatio)
            }
            // Edge position uses 0.02, which is looser than the 0.001 used for range ends.
            return rangesOverlap(aMin, aMax, bMin, bMax) && (AngleMath.isNearlyEqual(aPos, bPos, 0.02f))
        }

        /**
         * Rounds a float to 3 decimal places. Use before comparing against user-facing
         * limits (e.g., min slot size) to avoid accumulated arithmetic precision errors.
         */
        private fun Float.round3(): Float = round(this * 1000f) / 1000f

        // Snap threshold for edge position snapping (normalized units)
        private const val SHAPE_SNAP_THRESHOLD_NORMALIZED = 0.02f

        // Threshold for grouping slots by edge alignment when collecting snap positions
        private const val SNAP_TOLERANCE = 0.001f
        fun create(slotWidget: CollageSlotController, drasaLorWidget: DrasaLorWidget): ResizerContext? {
            // Missing slot widgets or no touched edge return null.
            val allSlotWidgets = drasaLorWidget.collageProvider.gridWidget.value
                .slotWidgets.value
                ?: return null
            val touchingEdge = slotWidget.hitAreaRelay.value.valueOrNull ?: return null

            // Minimum slot size is 100/720 of the collage's shorter side, in normalized units
            val width = drasaLorWidget.collage.width
            val height = drasaLorWidget.collage.height
            // Both sizes equal 100/720 of the shorter side in absolute length. For 720x1440 this
            // gives a width of 0.1389 and a height of 0.0694, which is 100 units each way.
            val normalizedMinSlotSize = if (width < height) {
                CBSizeF(width = 100f / 720f, height = width * (100f / 720f) / height)
            } else {
                CBSizeF(width = height * (100f / 720f) / width, height = 100f / 720f)
            }

            val slots = allSlotWidgets.map { it.slotRelay.value }

            val slot = slotWidget.slotRelay.value
            val remaining = mutableListOf<CollageSlot>().apply {
                addAll(slots)
                remove(slot)
            }

            val impactedSlots = collectImpactedSlots(slot, touchingEdge, remaining, slots)

            // Compute resize ranges based on the actual resize edge for each slot
            // (not the first slot's edge).
            val opposingEdge = touchingEdge.opposite()
            // Start from the dragged slot's range and narrow it by each impacted slot. For a Left
            // drag, a right-edge neighbour gives [neighbour.left + minW, 1] and the slot gives [0,
            // slot.right - minW].
            var rangeInPixels = computeResizableRange(touchingEdge, slot, normalizedMinSlotSize)
            for (impactedSlot in impactedSlots) {
                // Collected slots only ever carry the touching or the opposing edge.
                when (impactedSlot.resizeEdge) {
                    touchingEdge -> {
                        val slotRange = computeResizableRange(touchingEdge, impactedSlot.slot, normalizedMinSlotSize)
                        rangeInPixels = rangeInPixels.intersect(slotRange)
                    }
                    opposingEdge -> {
                        val slotRange = computeResizableRange(opposingEdge, impactedSlot.slot, normalizedMinSlotSize)
                        rangeInPixels = rangeInPixels.intersect(slotRange)
                    }
                    else -> Unit
                }
            }

            val impactedScraps = buildList {
                for (impactedSlot in impactedSlots) {
                    // Slots without a scrap are skipped, so this list can be shorter than
                    // impactedSlots and indices need not match.
                    val scrapWidget = drasaLorWidget.collageProvider.findWidgetBySlotId(impactedSlot.slotId)
                    if (scrapWidget != null) add(scrapWidget)
                }
            }

            // Impacted slots are excluded so moving edges never snap to themselves. Duplicates are
            // removed, and only in-range positions are kept.
            val snapPositions =
                (slots - impactedSlots.map { it.slot })
                    .let { snapPositionsFor(slot, touchingEdge, it) }
                    .sorted()
                    .distinct()
                    .filter { rangeInPixels.contains(it) }

            return ResizerContext(
                impactedSlots = impactedSlots,
                resizableRange = rangeInPixels,
                snapPositions = snapPositions,
                impactedScraps = impactedScraps,
                touchingEdge = touchingEdge,
                snapThreshold = SHAPE_SNAP_THRESHOLD_NORMALIZED,
            )
        }
    }
}
