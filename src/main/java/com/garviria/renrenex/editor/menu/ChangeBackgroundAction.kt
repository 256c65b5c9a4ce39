package com.garviria.renrenex.editor.menu

/**
 * Shared single instance; the label string is passed to MenuItem2.
 */
object ChangeBackgroundAction : MenuItem2(
    "Change Background"
)
