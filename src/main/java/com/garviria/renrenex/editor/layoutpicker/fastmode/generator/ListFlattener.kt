/*
 * Returns the option list unchanged as an Iterable, so flatMapIterable can emit each option on its
 * own.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.generator

import com.garviria.renrenex.editor.layoutpicker.fastmode.LayoutOption

internal object ListFlattener : (List<LayoutOption>) -> Iterable<LayoutOption> {
    override fun invoke(options: List<LayoutOption>) = options
}
