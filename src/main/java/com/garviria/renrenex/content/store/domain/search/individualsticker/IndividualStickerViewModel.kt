/*
 * Exposes the repository's current sticker selection and a count derived from that same LiveData
 * to the UI.
 */
package com.garviria.renrenex.content.store.domain.search.individualsticker

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.garviria.renrenex.content.store.repository.SelectionRepository

class IndividualStickerViewModel(
	stickerSelectionRepository: SelectionRepository
) : ViewModel() {
	/**
	 * Maps each emitted list to its size, so three selected items give 3.
	 */
	val count: LiveData<Int> = stickerSelectionRepository.selectedItems.map { it.size }
	val stickers = stickerSelectionRepository.selectedItems
}
