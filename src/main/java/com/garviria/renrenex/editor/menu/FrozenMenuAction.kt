/*
 * Declares a single named menu action with the label "frozen".
 */
package com.garviria.renrenex.editor.menu

object FrozenMenuAction : NamedMenuAction("frozen")
