package com.garviria.renrenex.editor.widget

/**
 * Holds a selection state.
 */
interface Selectable {
    /**
     * Read-only here; implementers decide how the flag changes.
     */
    val isSelected: Boolean
}
