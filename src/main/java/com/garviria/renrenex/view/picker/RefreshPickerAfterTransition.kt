/*
 * On any transition event, schedules a redraw of the controller's collage view through
 * postInvalidate. It then asks the widget to show its next pending action.
 */
package com.garviria.renrenex.view.picker

import com.garviria.renrenex.editor.widget.DrasaLorWidget
import qa.TransitionObservable

internal class RefreshPickerAfterTransition(
		private val menuAction: EditorPickerViewController,
		private val widget: DrasaLorWidget,
) : (TransitionObservable.TransitionEvent) -> Unit {

	override fun invoke(event: TransitionObservable.TransitionEvent) {
		menuAction.collageView.postInvalidate()
		widget.showNextPendingAction()
	}
}
