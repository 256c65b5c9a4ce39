/*
 * Counts two options as equal when their ids match; accumulateDistinct uses it to drop repeated
 * options.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.generator

import com.garviria.renrenex.editor.layoutpicker.fastmode.LayoutOption

internal object OptionIdComparator : (LayoutOption, LayoutOption) -> Boolean {
    override fun invoke(a: LayoutOption, b: LayoutOption) = a.id == b.id
}
