/*
 * Turns decorator choices made in the picker into edits of the collage held by the DrasaLorWidget.
 * start subscribes to the DecoratorWidget's selections before starting that widget. For each
 * selected model, its processor prepares a new collage, and the difference is applied and passed
 * to applyCommand. stop completes stopSignal, which the selections subscription is tied to.
 */
package com.garviria.renrenex.editor.layoutpicker.strategypicker.decorator

import com.garviria.renrenex.editor.layoutpicker.fastmode.CollageProcessor
import com.garviria.renrenex.editor.manipulator.diffCollages
import com.garviria.renrenex.editor.pickers.PickerPresenter
import com.garviria.renrenex.editor.protocol.StateProvider
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.util.rxutil.subscribeIoObserveMainSingle
import com.garviria.util.rxutil.subscribeUntil

class DecoratorPicker(
    private val drasaLorWidget: DrasaLorWidget,
    pickerContainer: StateProvider,
    val decoratorPickerWidget: DecoratorWidget
) : PickerPresenter(pickerContainer, decoratorPickerWidget) {

    /**
     * prepareCollage runs on a copy of the collage on an IO thread; on the main thread the
     * difference is applied to the collage and recorded. A failed preparation changes nothing.
     */
    private fun applyDecorator(decorator: CollageProcessor) {
        decorator
            .prepareCollage(drasaLorWidget.collage.copy())
            .subscribeIoObserveMainSingle()
            .subscribe({ collage ->
                val command = diffCollages(drasaLorWidget.collage, collage, true)
                // The diff is built from the live collage before doo mutates it; swapping these
                // steps would diff the collage against itself.
                command.doo(drasaLorWidget.collage)
                applyCommand(command)
            }, { })
    }

    private fun observeSelections() {
        // Each emission starts its own preparation, so quick successive picks can finish and apply
        // in any order.
        decoratorPickerWidget.selections.subscribeUntil(stopSignal) { uiModel ->
            applyDecorator(uiModel.decorator)
        }
    }

    override fun start() {
        observeSelections()
        decoratorPickerWidget.start()
    }

    override fun stop() {
        super.stop()
        // Runs after the base stop; completing stopSignal ends the subscription made in
        // observeSelections.
        stopSignal.onComplete()
    }
}
