package com.garviria.renrenex.editor.templatepicker.domain

import com.garviria.widget.view.dragbar.DragState

/**
 * Matcher for detecting collapsed drag bar state
 */
internal object DragBarStatePairMatcher : (Pair<Unit, DragState>) -> Boolean {
    /**
     * The Unit half of the pair carries nothing; only the drag state decides the match.
     */
    override fun invoke(input: Pair<Unit, DragState>): Boolean {
        return input.second == DragState.Collapsed
    }
}
