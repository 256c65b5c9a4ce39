/*
 * Marks a font list with the tag id given at construction, as a (tagId, fonts) pair.
 */
package com.garviria.renrenex.textpicker.widget

import fonts.FontWithBundleStatus

class PairWithFonts(private val tagId: Long) :
    (List<FontWithBundleStatus>) -> Pair<Long, List<FontWithBundleStatus>> {
    override fun invoke(fonts: List<FontWithBundleStatus>) = tagId to fonts
}
