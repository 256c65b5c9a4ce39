package com.garviria.renrenex.content.store.repository

import androidx.lifecycle.LiveData
import app.store.StoreBundleItem

/**
 * maxSelection is passed on each call rather than stored, so callers may use a different cap per
 * call.
 */
interface SelectionRepository {
    /**
     * LiveData holding current selected sticker items.
     **/
    val selectedItems: LiveData<List<StoreBundleItem>>

    /**
     * Tries to select [bundleItem]. Returns true if successful.
     **/
    fun selectItem(bundleItem: StoreBundleItem, maxSelection: Int): Boolean

    fun removeItem(bundleItem: StoreBundleItem)

    fun clearSelection()
}
