/*
 * A callback that receives the AdderMenuUIModel of a chosen menu item.
 */
package com.garviria.renrenex.editor.view.menu

interface ItemClickListener {
    fun onItemSelected(item: AdderMenuUIModel)
}
