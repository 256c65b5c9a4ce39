package com.garviria.renrenex.editor.menu

/**
 * Shared single instance; the label string is passed to AdderMenuItem.
 */
object ChangeBackgroundAction : AdderMenuItem(
    "Change Background"
)
