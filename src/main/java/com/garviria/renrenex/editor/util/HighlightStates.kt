/*
 * Classifies an integer highlight state as selected (4) or preview (2 or 1); any other value
 * matches neither.
 */
package com.garviria.renrenex.editor.util

/**
 * A group of highlight-state constants.
 */
object HighlightStates {
    private const val STATE_PREVIEW: Int = 2
    private const val STATE_SELECTED: Int = 4

    fun isSelectedState(highlightState: Int): Boolean = highlightState == STATE_SELECTED

    fun isPreviewState(highlightState: Int): Boolean =
        highlightState == STATE_PREVIEW || highlightState == 1
}
