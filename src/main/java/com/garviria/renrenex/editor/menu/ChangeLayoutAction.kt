/*
 * Declares one shared AdderMenuItem object labelled with the lowercase text "change layout".
 */
package com.garviria.renrenex.editor.menu

object ChangeLayoutAction : AdderMenuItem(
    "change layout"
)
