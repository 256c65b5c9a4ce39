/*
 * Shows the panel of the touched widget by applying the SHOW visibility state to its
 * WidgetEventData.
 */
package com.garviria.renrenex.editor.gesture.dispatcher

import com.garviria.renrenex.editor.widget.VisibilityState
import com.garviria.renrenex.touch.CTouchEvent

/**
 *  [ShowPanelSubscriber] is the subscriber to show panel of the touching widget
 *
 */
internal object ShowPanelSubscriber : (Pair<CTouchEvent, WidgetEventData?>) -> Unit {
    override operator fun invoke(pair: Pair<CTouchEvent, WidgetEventData?>) {
        showPanel(pair)
    }

    private fun showPanel(pair: Pair<CTouchEvent, WidgetEventData?>) {
        // The touch event is ignored; data must be non-null or the !! throws NullPointerException.
        val (_, data) = pair
        applySelectionState(data!!, VisibilityState.SHOW)
    }
}
