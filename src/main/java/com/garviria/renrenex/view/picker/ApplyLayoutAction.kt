/*
 * Reacts to a DomainEvent.Created by switching the widget's screen to EditorKind.LAYOUT_PICKER. It
 * then has the controller build a layout manipulator from the picker factory, passing the event's
 * isFastCreation flag, and starts it.
 */
package com.garviria.renrenex.view.picker

import com.garviria.renrenex.editor.layoutpicker.domain.PickerFactory
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import app.editor.EditorKind
import domain.event.DomainEvent

internal class ApplyLayoutAction(
		val widget: DrasaLorWidget,
		private val menuAction: EditorPickerViewController,
		private val pickerFactory: PickerFactory,
) : (DomainEvent.Created) -> Unit {

	override fun invoke(event: DomainEvent.Created) {
		widget.screen = EditorKind.LAYOUT_PICKER
		menuAction.createLayoutManipulator(widget, pickerFactory, event.isFastCreation).start()
	}
}
