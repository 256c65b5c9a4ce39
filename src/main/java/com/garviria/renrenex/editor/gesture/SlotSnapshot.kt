package com.garviria.renrenex.editor.gesture

import com.garviria.renrenex.editor.model.SlotEdge
import com.garviria.renrenex.model.collage.CollageSlot

/**
 * Captures a slot together with the edge that is being resized.
 *
 * @param slot The original slot model.
 * @param slotId The slot's identifier.
 * @param resizeEdge Which edge of the slot is being resized.
 */
internal data class SlotSnapshot(
    val slot: CollageSlot,
    val slotId: Int,
    val resizeEdge: SlotEdge
) {
    /** The slot's dimension (width or height ratio) along the resize axis. */
    val edgeLength: Float = when (resizeEdge) {
        // Left and right edges move along the horizontal axis, so their length is the width ratio;
        // top and bottom edges use the height ratio.
        SlotEdge.Left, SlotEdge.Right -> slot.widthRatio
        SlotEdge.Top, SlotEdge.Bottom -> slot.heightRatio
    }
}
