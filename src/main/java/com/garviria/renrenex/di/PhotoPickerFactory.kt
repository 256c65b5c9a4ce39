package com.garviria.renrenex.di

import com.garviria.renrenex.photopicker.PhotoPicker
import com.garviria.renrenex.ui.photopicker.PhotoPickerIntentFactory

/**
 * PhotoPicker is served by PhotoPickerIntentFactory, which takes nothing from the container.
 */
val PhotoPickerFactory: cp.a_2.(zo.a_2) -> PhotoPicker = {
    PhotoPickerIntentFactory()
}
