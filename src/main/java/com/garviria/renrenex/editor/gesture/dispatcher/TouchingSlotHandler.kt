package com.garviria.renrenex.editor.gesture.dispatcher

import com.garviria.renrenex.editor.gesture.SlotFocusHelper
import com.garviria.renrenex.editor.manipulator.executor.ReplaceManipulator
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.CollageSlotController
import com.garviria.renrenex.editor.widget.ImageScrapWidget
import com.garviria.util.rxutil.RxUtils

/**
 *  [TouchingSlotHandler] handles when user touching slot controller
 *
 * 1. If the touching slot is already highlighted, all slots get unfocused.
 *    If the slot holds an enabled image scrap, go into [ReplaceManipulator].
 * 2. If the touching slot's hit test is enabled, the slot gets unfocused.
 *    Otherwise, the slot is focused if allowed and the other slots get unfocused.
 */
internal class TouchingSlotHandler(private val widget: DrasaLorWidget) : (CollageSlotController) -> Unit {
    override operator fun invoke(touchingSlot: CollageSlotController) = handleTouchingSlot(touchingSlot)

    /**
     * Handles one touch on a slot.
     */
    private fun handleTouchingSlot(touchingSlot: CollageSlotController) {
        val gridSlots = widget.collageProvider.gridWidget.value
        val slots = gridSlots.slotWidgets.value
        val isTouchingSlotHighlighted = touchingSlot.highlightedRelay.value == true
        // A highlighted slot that holds no enabled image scrap falls through to the hit-test
        // branch below.
        if (isTouchingSlotHighlighted) {
            //slots get out of highlighted if touching slots again
            SlotFocusHelper.unfocusSlots(slots!!)
            // This local shadows the editor property, so the editor is reached through this.widget
            // from here on.
            val widget = widget.collageProvider.findWidgetBySlotId(touchingSlot.slotId)
            // A disabled or non-image scrap in the slot does not start a replace.
            if (widget is ImageScrapWidget && widget.enabledSubject.value == true) {
                val scrapId = widget.scrapId
                ReplaceManipulator(this.widget, scrapId).start()
                return
            }
        }

        // A null relay value matches neither branch, so nothing changes.
        when (touchingSlot.hitTestEnabledRelay.value) {
            true -> SlotFocusHelper.unfocusSlots(listOf(touchingSlot))
            false -> {
                // slots must be non-null here; the assertion throws otherwise.
                val restSlots =
                    RxUtils.filterBy(slots!!, SameWidgetSlotPredicate(touchingSlot))
                SlotFocusHelper.focusSlotIfAllowed(gridSlots, touchingSlot)
                SlotFocusHelper.unfocusSlots(restSlots)
            }
        }
    }
}
