/*
 * Joins two font lists into one, the first list's items before the second's, with duplicates kept.
 */
package com.garviria.renrenex.textpicker.widget

import fonts.FontWithBundleStatus

object ConcatFontLists : (List<FontWithBundleStatus>, List<FontWithBundleStatus>) -> List<FontWithBundleStatus> {
    override fun invoke(
        l1: List<FontWithBundleStatus>,
        l2: List<FontWithBundleStatus>
    ) = l1 + l2
}
