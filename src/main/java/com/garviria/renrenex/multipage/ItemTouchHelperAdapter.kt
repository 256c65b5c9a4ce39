/*
 * Callbacks that report a dragged item's move and a dismissed item's index.
 */
package com.garviria.renrenex.multipage

interface ItemTouchHelperAdapter {
    fun onItemMoved(fromIndex: Int, toIndex: Int)
    fun onItemDismissed(index: Int)
}
