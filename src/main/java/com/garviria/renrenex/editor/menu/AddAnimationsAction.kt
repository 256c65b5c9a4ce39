/*
 * Declares a single shared menu item, giving AdderMenuItem the label "Add animations".
 */
package com.garviria.renrenex.editor.menu

object AddAnimationsAction : AdderMenuItem("Add animations")
