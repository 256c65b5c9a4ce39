/*
 * Picks the list stored under the item's tag id from a tag map, or an empty list when that tag is
 * missing.
 */
package com.garviria.renrenex.textpicker.widget

import com.garviria.renrenex.textpicker.FontListItem
import fonts.FontWithBundleStatus

class FontsForSelection(private val item: FontListItem) :
    (Map<Long, List<FontWithBundleStatus>>) -> List<FontWithBundleStatus> {
    override fun invoke(fonts: Map<Long, List<FontWithBundleStatus>>): List<FontWithBundleStatus> {
        return fonts[item.tag.id].orEmpty()
    }
}
