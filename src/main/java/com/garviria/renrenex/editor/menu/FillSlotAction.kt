/*
 * Declares one shared NamedMenuAction object whose constructor receives the label "fill slot".
 */
package com.garviria.renrenex.editor.menu

object FillSlotAction : NamedMenuAction("fill slot")
