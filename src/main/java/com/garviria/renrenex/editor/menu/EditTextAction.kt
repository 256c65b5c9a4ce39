/*
 * Declares one shared NamedMenuAction object whose constructor receives the label "edit text".
 */
package com.garviria.renrenex.editor.menu

object EditTextAction : NamedMenuAction("edit text")
