/*
 * Pairs a LayoutOption with a fromUser flag as a value-compared data class.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode

data class SelectedCollageOption(
    val collageOption: LayoutOption,
    val fromUser: Boolean
)
