/*
 * Adder entry listed only when the debug panel setting is on.
 */
package com.garviria.renrenex.editor.menu

object DebugPanelMenuItem : AdderMenuItem("DebugPanel")
