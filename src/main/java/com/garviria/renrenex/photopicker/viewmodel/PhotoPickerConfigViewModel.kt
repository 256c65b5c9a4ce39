package com.garviria.renrenex.photopicker.viewmodel

import androidx.lifecycle.ViewModel
import com.garviria.renrenex.photopicker.PhotoPickerConfig

/**
 * Holds one PhotoPickerConfig, and what the picker's pages report about themselves.
 */
class PhotoPickerConfigViewModel(
    val config: PhotoPickerConfig
) : ViewModel() {

    val pageEvents = PageEvents()

    /**
     * The Google Photos page reports here when its view is ready and when its tab is chosen.
     */
    class PageEvents {
        var isGooglePageCreated = false
            private set
        var googleTabSelections = 0
            private set

        fun onViewCreated() {
            isGooglePageCreated = true
        }

        fun onGoogleTabSelected() {
            googleTabSelections++
        }
    }
}
