/*
 * Declares the internal singleton named menu action "set background".
 */
package com.garviria.renrenex.editor.menu

internal object SetBackgroundMenuAction : NamedMenuAction("set background")
