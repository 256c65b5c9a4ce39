/*
 * Handles DomainEvent.Reset by looking up the strategy PickerFactory for this widget through
 * ServiceLocator. The controller builds the strategy picker from that factory and starts it.
 */
package com.garviria.renrenex.view.picker

import com.garviria.renrenex.editor.layoutpicker.strategypicker.PickerFactory as StrategyPickerFactory
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.util.ServiceLocator
import app.editor.EditorKind
import domain.event.DomainEvent

/**
 * Starts the strategy picker and switches the editor screen to the layout picker.
 */
internal class ShowStrategyPickerAction(
		val widget: DrasaLorWidget,
		val menuAction: EditorPickerViewController,
) : (DomainEvent.Reset) -> Unit {

	override fun invoke(it: DomainEvent.Reset) {
		val pickerFactory = ServiceLocator.get<StrategyPickerFactory>(widget)
		menuAction.createStrategyPicker(widget, pickerFactory).start()
		// Unlike ApplyLayoutAction, this sets the screen after start(), so anything start() reads
		// synchronously still sees the previous screen.
		widget.screen = EditorKind.LAYOUT_PICKER
	}
}
