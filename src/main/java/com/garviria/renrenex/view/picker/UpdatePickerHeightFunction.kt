package com.garviria.renrenex.view.picker

/**
 * Forwards each emitted height, in pixels, straight to MenuAction unchanged.
 */
internal class UpdatePickerHeightFunction(
		private val menuAction: MenuAction,
) : (Int) -> Unit {

	override fun invoke(height: Int) {
		menuAction.updatePickerHeightPx(height)
	}
}
