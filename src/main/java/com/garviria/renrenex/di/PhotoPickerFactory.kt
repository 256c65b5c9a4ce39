/*
 * Koin definition typed as the photopicker PhotoPickerIntentFactory that returns a new
 * ui.photopicker PhotoPickerIntentFactory.
 */
package com.garviria.renrenex.di

import org.koin.core.definition.Definition
import com.garviria.renrenex.photopicker.PhotoPickerIntentFactory as PhotoPicker
import com.garviria.renrenex.ui.photopicker.PhotoPickerIntentFactory

val PhotoPickerFactory: Definition<PhotoPicker> = {
    PhotoPickerIntentFactory()
}
