/*
 * Joins two option lists, putting the second argument's options ahead of the first's;
 * MixedLayoutGenerator uses it as the zip function in its one-shot path.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.generator

import com.garviria.renrenex.editor.layoutpicker.fastmode.LayoutOption

internal object ConcatCombiner : (List<LayoutOption>, List<LayoutOption>) -> List<LayoutOption> {
    override fun invoke(
        twoPartOptions: List<LayoutOption>,
        textInSlotOptions: List<LayoutOption>
    ): List<LayoutOption> = textInSlotOptions + twoPartOptions
}
