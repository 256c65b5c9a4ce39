/*
 * Removes focus from every slot of the collage grid widget when triggered.
 */
package com.garviria.renrenex.editor.gesture.dispatcher

import com.garviria.renrenex.editor.gesture.SlotFocusHelper
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.GridSlotsWidget

internal class SelectionReapplyHandler(private val widget: DrasaLorWidget) : (Unit) -> Unit {
    override operator fun invoke(it: Unit) = reapplySelection(it)

    private fun reapplySelection(unit: Unit) {
        val slots = widget.collageProvider.gridWidget.value
        // slotWidgets must hold a list; a null value throws NullPointerException here.
        SlotFocusHelper.unfocusSlots(slots.slotWidgets.value!!)
    }
}
