/*
 * Exposes the repository's new-collage thumbnails as LiveData, with distinctUntilChanged so
 * observers get no repeat of an equal list.
 */
package com.garviria.renrenex.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.distinctUntilChanged
import com.garviria.renrenex.repository.CollageRepository
import com.garviria.renrenex.repository.CollageThumbnail

class CollageListViewModel(collageRepository: CollageRepository) : ViewModel() {
    val collages: LiveData<List<CollageThumbnail>> = collageRepository.getNewThumbnails().distinctUntilChanged()
}
