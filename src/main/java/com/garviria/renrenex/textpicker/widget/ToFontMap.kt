/*
 * Builds a tag-id map from pairs; when an id repeats, the last pair wins.
 */
package com.garviria.renrenex.textpicker.widget

import fonts.FontWithBundleStatus

object ToFontMap : (List<Pair<Long, List<FontWithBundleStatus>>>) -> Map<Long, List<FontWithBundleStatus>> {
    override fun invoke(pairs: List<Pair<Long, List<FontWithBundleStatus>>>) = pairs.toMap()
}
