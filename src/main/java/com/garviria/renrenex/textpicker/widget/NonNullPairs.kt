/*
 * Turns the combined values into a list, keeps nulls and Pairs, drops anything else, and casts the
 * result to tag-font pairs.
 */
package com.garviria.renrenex.textpicker.widget

import fonts.FontWithBundleStatus

object NonNullPairs : (Array<Any?>) -> List<Pair<Long, List<FontWithBundleStatus>>> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(pairs: Array<Any?>) =
        pairs.toList()
            .filter { it == null || it is Pair<*, *> } as List<Pair<Long, List<FontWithBundleStatus>>>
}
