package com.garviria.renrenex.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.n0_2
import com.garviria.renrenex.repository.CollageRepository
import com.garviria.renrenex.repository.CollageThumbnail

class CollageListViewModel(collageRepository: CollageRepository) : ViewModel() {
    /**
     * Set up once per view model instance, from the repository's thumbnail source.
     */
    val collages: LiveData<List<CollageThumbnail>> = n0_2.a(collageRepository.getThumbnails2())
}
