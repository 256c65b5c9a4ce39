/*
 * True for any EditorMessage that is not a TextPickerViewModel, which is the inverse of
 * IsTextWidgetPredicate.
 */
package com.garviria.renrenex.view.picker

import com.garviria.renrenex.editor.protocol.EditorMessage
import com.garviria.renrenex.textpicker.widget.TextPickerViewModel

internal object IsNotTextWidgetPredicate : (EditorMessage) -> Boolean {

	override fun invoke(widget: EditorMessage): Boolean = widget !is TextPickerViewModel
}
