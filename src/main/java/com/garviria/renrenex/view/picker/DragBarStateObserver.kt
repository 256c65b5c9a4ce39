/*
 * Copies each DragState to the drag bar host first, then drives the picker controller. FullPicker
 * expands the picker to the bar's full height, Rest hides it, and Dismissed fires the store's
 * reset signal. Moving resizes the picker, while Expanded and Collapsed only get the host update.
 */
package com.garviria.renrenex.view.picker

import com.garviria.widget.view.dragbar.DragBarView
import com.garviria.widget.view.dragbar.DragState
import com.garviria.widget.view.dragbar.DragStateStore
import progress.DragBarHost

internal class DragBarStateObserver(
		private val dragBarHost: DragBarHost,
		private val dragBarView: DragBarView,
		private val menuAction: EditorPickerViewController,
		private val dragStateStore: DragStateStore,
) : (DragState) -> Unit {

	override fun invoke(state: DragState) {
		dragBarHost.setDragBarState(state)
		when (state) {
			DragState.FullPicker -> {
				// A new collapse or expand action is built for each event and handed to the
				// controller.
				menuAction.layoutPickerExpanding(
						dragBarView.heightForPercent(1f),
						CollapseDragBarAction(dragStateStore, dragBarView),
				)
			}
			DragState.Rest -> menuAction.animatePickerHide(ExpandDragBarAction(dragStateStore, dragBarView))
			DragState.Dismissed -> {
				dragStateStore.resetSignal.onNext(Unit)
			}
			is DragState.Moving -> {
				// Zero and positive percents open the picker at that height, for example 0.5 goes
				// to layoutPickerOpen; a negative one such as -0.2 only goes to applyLayoutHeight.
				if (state.percent >= 0f) {
					menuAction.layoutPickerOpen(dragBarView.heightForPercent(state.percent))
				} else {
					menuAction.applyLayoutHeight(dragBarView.heightForPercent(state.percent))
				}
			}
			DragState.Expanded -> {
			}
			DragState.Collapsed -> {
			}
		}
	}
}
