/*
 * Returns the index of the first list item whose background URL equals the selected item's URL. It
 * returns -1 when nothing matches.
 */
package com.garviria.renrenex.editor.layoutpicker.view.background

import background.BackgroundPickerItem

internal object BackgroundIndexFinder : (BackgroundPickerItem, List<BackgroundPickerItem>) -> Int {
    override fun invoke(selectingBackground: BackgroundPickerItem, bundleItemList: List<BackgroundPickerItem>): Int {
        return bundleItemList.indexOfFirst { it.background.url == selectingBackground.background.url }
    }
}
