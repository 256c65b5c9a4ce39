package com.garviria.renrenex.editor.gesture.dispatcher

import com.garviria.renrenex.editor.widget.VisibilityState
import com.garviria.renrenex.touch.CTouchEvent

/**
 *  [ShowAndHidePanelSubscriber] is the subscriber to set the touching widget's data
 *  to the show-and-hide state.
 */
internal object ShowAndHidePanelSubscriber : (Pair<CTouchEvent, WidgetEventData?>) -> Unit {
    override operator fun invoke(pair: Pair<CTouchEvent, WidgetEventData?>) {
        showAndHidePanel(pair)
    }

    /**
     * data must be non-null; the assertion throws otherwise. Only the event data is used, not the
     * touch event.
     */
    private fun showAndHidePanel(pair: Pair<CTouchEvent, WidgetEventData?>) {
        val (_, data) = pair
        applySelectionState(data!!, VisibilityState.SHOW_AND_HIDE)
    }
}
