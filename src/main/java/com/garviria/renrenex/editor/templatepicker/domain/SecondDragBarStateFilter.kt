package com.garviria.renrenex.editor.templatepicker.domain

import com.garviria.widget.view.dragbar.DragState

/**
 * Filter for detecting second drag bar state (collapsed position)
 */
internal object SecondDragBarStateFilter : (DragState) -> Boolean {
    /**
     * Only the Collapsed state passes; any other drag state is dropped.
     */
    override fun invoke(state: DragState): Boolean {
        return state == DragState.Collapsed
    }
}
