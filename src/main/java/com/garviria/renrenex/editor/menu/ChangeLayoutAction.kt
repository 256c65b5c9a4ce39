package com.garviria.renrenex.editor.menu

/**
 * Only one instance exists, so identity comparison is enough here.
 */
object ChangeLayoutAction : MenuItem2(
    "change layout"
)
