/*
 * Moves the drag state store through the same toggleHalf as CollapseDragBarAction, but sets the
 * closed icon instead of the open one.
 */
package com.garviria.renrenex.view.picker

import com.garviria.widget.view.dragbar.DragBarView
import com.garviria.widget.view.dragbar.DragStateStore

internal class ExpandDragBarAction(
		val dragStateStore: DragStateStore,
		val dragBarView: DragBarView,
) : () -> Unit {

	override fun invoke() {
		performAction()
	}

	private fun performAction() {
		dragStateStore.toggleHalf()
		dragBarView.setIconClosed()
	}
}
