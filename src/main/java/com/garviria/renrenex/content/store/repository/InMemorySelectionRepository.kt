/*
 * Keeps the chosen bundle items in memory with a size cap and no duplicates, and publishes each
 * change as a fresh list through LiveData.
 */
package com.garviria.renrenex.content.store.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.store.StoreBundleItem

class InMemorySelectionRepository : SelectionRepository {
    private val _selectedItems = MutableLiveData<List<StoreBundleItem>>()

    // Latest selection, updated at once; postValue reaches observers later.
    private var currentSelection: List<StoreBundleItem> = emptyList()

    override val selectedItems: LiveData<List<StoreBundleItem>>
        get() = _selectedItems

    init {
        // postValue starts observers with an empty list rather than with no value.
        _selectedItems.postValue(emptyList())
    }

    private fun publishSelection(selectedStickersList: List<StoreBundleItem>) {
        // The stored and posted lists are both copies, so later edits to the caller's list or to
        // an observer's list don't change the selection.
        currentSelection = selectedStickersList.toList()
        _selectedItems.postValue(selectedStickersList.toMutableList())
    }

    override fun selectItem(bundleItem: StoreBundleItem, maxSelection: Int): Boolean {
        val selectedStickersList = currentSelection.toMutableList()
        // Duplicates are found with equals. With maxSelection 3 and three items chosen, a fourth
        // returns false and nothing is posted.
        if (selectedStickersList.contains(bundleItem) || selectedStickersList.size >= maxSelection) {
            return false
        }
        selectedStickersList.add(bundleItem)
        publishSelection(selectedStickersList)
        return true
    }

    override fun removeItem(bundleItem: StoreBundleItem) {
        val selectedStickersList = currentSelection.toMutableList()
        if (selectedStickersList.remove(bundleItem)) {
            publishSelection(selectedStickersList)
        }
    }

    override fun clearSelection() {
        currentSelection = emptyList()
        _selectedItems.postValue(emptyList())
    }
}
