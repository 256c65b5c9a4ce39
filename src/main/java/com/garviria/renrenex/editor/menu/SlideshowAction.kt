/*
 * Singleton adder menu item labelled "Slideshow", also tagged as a MarkerAction.
 */
package com.garviria.renrenex.editor.menu

object SlideshowAction : AdderMenuItem("Slideshow"), MarkerAction
