/*
 * Declares one shared NamedMenuAction object whose constructor receives the label "delete".
 */
package com.garviria.renrenex.editor.menu

object DeleteAction : NamedMenuAction("delete")
