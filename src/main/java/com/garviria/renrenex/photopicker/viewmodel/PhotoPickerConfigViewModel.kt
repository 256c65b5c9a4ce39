package com.garviria.renrenex.photopicker.viewmodel

import androidx.lifecycle.ViewModel
import com.garviria.renrenex.photopicker.PhotoPickerConfig

/**
 * Holds one PhotoPickerConfig, with no other state or logic.
 */
class PhotoPickerConfigViewModel(
    val config: PhotoPickerConfig
) : ViewModel()
