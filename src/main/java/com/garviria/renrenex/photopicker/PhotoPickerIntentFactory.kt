/*
 * Declares three ways to build an Intent that launches the Photo Picker: from separate media
 * filters and selection limits, from filters plus a confirm flag, or from one PhotoPickerConfig.
 */
package com.garviria.renrenex.photopicker

import android.content.Context
import android.content.Intent

/**
 * The [PhotoPickerIntentFactory] is used to let outside code launch the Photo Picker.
 */
interface PhotoPickerIntentFactory {

    /**
     * selectionConstraint has a default but is followed by parameters without one, so a caller who
     * leaves it out must pass the later arguments by name.
     */
    fun createIntent(
        context: Context,
        excludeGif: Boolean,
        excludeWebp: Boolean,
        excludeVideo: Boolean,
        selectionConstraint: PhotoPickerConfig.SelectionConstraint? = PhotoPickerConfig.SelectionConstraint.create(),
        minSelectedMediaCount: Int,
        maxSelectedMediaCount: Int,
        isCameraInGalleryTabEnabled: Boolean,
    ): Intent

    fun createIntentWithConfirm(
        context: Context,
        excludeGif: Boolean,
        excludeWebp: Boolean,
        excludeVideo: Boolean,
        isCameraInGalleryTabEnabled: Boolean,
        needToConfirm: Boolean,
    ): Intent

    fun createIntentWithConfig(
        context: Context,
        config: PhotoPickerConfig,
    ): Intent
}
