/*
 * Base for command tools that show a picker. While the tool is active, its picker widget is taken
 * out of the container's state, and deactivation puts it back. Subclasses get helpers that unfocus
 * collage slots and clear scrap widget selections.
 */
package com.garviria.renrenex.editor.pickers

import com.garviria.renrenex.editor.gesture.SlotFocusHelper
import com.garviria.renrenex.editor.protocol.CommandTool
import com.garviria.renrenex.editor.protocol.EditorMessage
import com.garviria.renrenex.editor.protocol.StateProvider
import com.garviria.renrenex.editor.widget.AutoHideable
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.VisibilityState

abstract class PickerPresenter(
    private val pickerContainer: StateProvider,
    private val pickerWidget: EditorMessage
) : CommandTool() {
    override fun onActivate() {
        pickerContainer.state.remove(pickerWidget)
    }

    override fun onDeactivate() {
        pickerContainer.state.add(pickerWidget)
    }


    protected fun applyTopLayerGestures(drasaLorWidget: DrasaLorWidget) {
        val slots = drasaLorWidget.collageProvider.gridWidget
            .value.slotWidgets.value
        // The !! throws if the slot list value is null.
        SlotFocusHelper.unfocusSlots(slots!!)
    }

    protected fun resetWidgetSelection(drasaLorWidget: DrasaLorWidget) {
        drasaLorWidget.pinWidget.reset()
        // Writes -1 to every scrap widget's selected index and also sets any auto-hiding one to
        // VisibilityState.NONE.
        drasaLorWidget.collageProvider.scrapWidgets.forEach {
            it.selectedIndexSubject.setValue(-1)
            if (it is AutoHideable) {
                it.state.setValue(
                    VisibilityState.NONE
                )
            }
        }
    }

    /**
     * Unlike onDeactivate, this leaves the widget out of the container, and it completes
     * stopSignal last.
     */
    override fun stop() {
        pickerWidget.stop()
        pickerContainer.state.remove(pickerWidget)
        stopSignal.onComplete()
    }
}
