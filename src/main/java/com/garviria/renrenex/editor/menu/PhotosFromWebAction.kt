/*
 * A single shared menu entry labelled "Photos From Web" that also carries the MarkerAction type.
 */
package com.garviria.renrenex.editor.menu

object PhotosFromWebAction : AdderMenuItem("Photos From Web"), MarkerAction
