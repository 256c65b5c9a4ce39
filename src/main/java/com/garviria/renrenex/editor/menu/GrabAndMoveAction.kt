/*
 * Singleton named menu action whose name is "grab and move".
 */
package com.garviria.renrenex.editor.menu

object GrabAndMoveAction : NamedMenuAction("grab and move")
