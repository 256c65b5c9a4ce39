package com.garviria.renrenex.editor.gesture.dispatcher

/** What one touch event hit: a locked scrap first, a scrap being edited, a slot. */
internal data class ScrapTouchState(
    val hasLockedScrap: Boolean,
    val hasEditingScrap: Boolean,
    val hasSlot: Boolean
)
