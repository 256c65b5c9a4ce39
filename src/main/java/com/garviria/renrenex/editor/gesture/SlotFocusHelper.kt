package com.garviria.renrenex.editor.gesture

import com.garviria.renrenex.editor.widget.CollageSlotController
import com.garviria.renrenex.editor.widget.GridSlotsWidget

/**
 * Turns slots' hit testing on and off, so that a touch can focus a slot.
 */
internal object SlotFocusHelper {
    /**
     * An empty list does nothing.
     */
    fun unfocusSlots(slotWidgets: List<CollageSlotController>) {
        slotWidgets.forEach { it.hitTestEnabledRelay.value = false }
    }

    /**
     * Hit testing is only turned on when the grid is unlocked and the slot has no SVG path; otherwise
     * it stays unchanged.
     */
    fun focusSlotIfAllowed(gridWidget: GridSlotsWidget, focusingSlot: CollageSlotController) {
        // cannot move slot if grid is locked
        if (gridWidget.isGridLocked) return
        // cannot move slot if it has svg path not empty
        if (focusingSlot.slotRelay.value.hasSvgPathValue()) return
        // enable slot to be able to focus
        focusingSlot.hitTestEnabledRelay.value = true
    }
}
