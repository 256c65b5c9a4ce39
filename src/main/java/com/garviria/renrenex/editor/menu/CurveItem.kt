/*
 * Single shared menu action object whose name is the string "curve".
 */
package com.garviria.renrenex.editor.menu

object CurveItem : NamedMenuAction("curve")
