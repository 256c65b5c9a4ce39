/*
 * Passes while the widget's screen is not EditorKind.LAYOUT_PICKER and ignores the event. After
 * ApplyLayoutAction sets that screen, it returns false.
 */
package com.garviria.renrenex.view.picker

import com.garviria.renrenex.editor.widget.DrasaLorWidget
import app.editor.EditorKind
import domain.event.DomainEvent

internal class IsNotLayoutPickerPredicate(
		private val widget: DrasaLorWidget
) : (DomainEvent.Created) -> Boolean {

	override fun invoke(event: DomainEvent.Created): Boolean = widget.screen != EditorKind.LAYOUT_PICKER
}
