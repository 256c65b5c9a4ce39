/*
 * Declares one shared NamedMenuAction object whose constructor receives the label "edit
 * slideshow".
 */
package com.garviria.renrenex.editor.menu

object EditSlideshowAction : NamedMenuAction("edit slideshow")
