/*
 * Joins two option lists with the second argument's items first, serving as the zip function for
 * the streaming option path.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.generator

import com.garviria.renrenex.editor.layoutpicker.fastmode.LayoutOption

internal object TwoPartCombiner : (List<LayoutOption>, List<LayoutOption>) -> List<LayoutOption> {
    override fun invoke(
        twoPartOptions: List<LayoutOption>,
        textInSlotOptions: List<LayoutOption>
    ): List<LayoutOption> = textInSlotOptions + twoPartOptions
}
