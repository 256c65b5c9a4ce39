/*
 * Singleton menu entry labelled "Add Photos" that is also a MarkerAction.
 */
package com.garviria.renrenex.editor.menu

object AddPhotosAction : AdderMenuItem("Add Photos"), MarkerAction
