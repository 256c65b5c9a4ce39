package com.garviria.renrenex.editor.templatepicker.domain

import com.garviria.widget.view.dragbar.DragState

/**
 * Filter for detecting first drag bar state (rest position)
 */
internal object FirstDragBarStateFilter : (DragState) -> Boolean {
    /**
     * Only the Rest state passes; every other drag state is dropped.
     */
    override fun invoke(state: DragState): Boolean {
        return state == DragState.Rest
    }
}
