/*
 * Moves the drag state store through toggleHalf and then shows the drag bar's open icon; invoke
 * only delegates to performAction.
 */
package com.garviria.renrenex.view.picker

import com.garviria.widget.view.dragbar.DragBarView
import com.garviria.widget.view.dragbar.DragStateStore

internal class CollapseDragBarAction(
		val dragStateStore: DragStateStore,
		val dragBarView: DragBarView,
) : () -> Unit {

	override fun invoke() {
		performAction()
	}

	private fun performAction() {
		dragStateStore.toggleHalf()
		dragBarView.setIconOpen()
	}
}
