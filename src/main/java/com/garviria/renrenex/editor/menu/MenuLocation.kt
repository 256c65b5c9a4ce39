package com.garviria.renrenex.editor.menu

/**
 * Menu locations, each with a text label.
 */
enum class MenuLocation(val label: String) {
    CONTEXT_MENU("context menu"),
    ADDER_MENU  ("adder menu")
}
