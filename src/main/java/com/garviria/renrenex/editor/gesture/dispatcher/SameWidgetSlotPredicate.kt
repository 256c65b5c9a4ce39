/*
 * Matches slot controllers that share the touching slot's slotId.
 */
package com.garviria.renrenex.editor.gesture.dispatcher

import com.garviria.renrenex.editor.widget.CollageSlotController

internal class SameWidgetSlotPredicate(private val touchingSlot: CollageSlotController) :
    (CollageSlotController) -> Boolean {
    override fun invoke(other: CollageSlotController): Boolean {
        // Slots are compared by id only, so a distinct object with an equal slotId also matches.
        return other.slotId == touchingSlot.slotId
    }
}
