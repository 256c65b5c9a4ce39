/*
 * Wraps a single integer color value returned as a result.
 */
package com.garviria.renrenex.editor.pickers.external

data class ColorEditorResult(val color: Int)
