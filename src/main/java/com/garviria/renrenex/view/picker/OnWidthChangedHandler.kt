/*
 * Handles each int value in two steps. A value above 300 sets the controller's wideWidth flag,
 * which is never cleared here: 301 sets it, but 300 does not. The value then goes to
 * updateKeyboardHeight on the current picker view whenever that view is a TextPickerToolbarView.
 */
package com.garviria.renrenex.view.picker

import com.garviria.renrenex.textpicker.TextPickerToolbarView
import com.garviria.util.rxutil.Opt

internal class OnWidthChangedHandler(
		private val menuAction: EditorPickerViewController,
) : (Int) -> Unit {

	override fun invoke(width: Int) {
		if (width > 300) {
			menuAction.wideWidth = true
		}
		(menuAction.pickerViewState.value as Opt<*>)
				.value
				?.let { it as? TextPickerToolbarView }
				?.updateKeyboardHeight(width)
	}
}
