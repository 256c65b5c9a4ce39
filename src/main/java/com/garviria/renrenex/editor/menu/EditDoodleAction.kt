/*
 * Declares one shared NamedMenuAction object whose constructor receives the label "edit doodle".
 */
package com.garviria.renrenex.editor.menu

object EditDoodleAction : NamedMenuAction("edit doodle")
