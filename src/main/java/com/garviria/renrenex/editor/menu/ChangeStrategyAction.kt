/*
 * Declares one shared AdderMenuItem object labelled with the lowercase text "change strategy".
 */
package com.garviria.renrenex.editor.menu

object ChangeStrategyAction : AdderMenuItem(
    "change strategy"
)
