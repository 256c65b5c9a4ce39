package com.garviria.renrenex.view.picker

/**
 * Forwards each emitted height, in pixels, straight to EditorPickerViewController unchanged.
 */
internal class UpdatePickerHeightFunction(
		private val menuAction: EditorPickerViewController,
) : (Int) -> Unit {

	override fun invoke(height: Int) {
		menuAction.applyLayoutHeight(height)
	}
}
