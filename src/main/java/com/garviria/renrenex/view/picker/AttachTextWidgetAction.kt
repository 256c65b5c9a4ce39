/*
 * Attaches the text picker view model to its toolbar view on every transition event it receives.
 * It never inspects the event, so any limit to a particular transition state has to be applied by
 * whatever feeds it events.
 */
package com.garviria.renrenex.view.picker

import com.garviria.renrenex.textpicker.TextPickerToolbarView
import com.garviria.renrenex.textpicker.widget.TextPickerViewModel
import qa.TransitionObservable

internal class AttachTextWidgetAction(
		private val view: TextPickerToolbarView,
		private val widget: TextPickerViewModel,
) : (TransitionObservable.TransitionEvent) -> Unit {

	override fun invoke(event: TransitionObservable.TransitionEvent) {
		view.attach(widget)
	}
}
