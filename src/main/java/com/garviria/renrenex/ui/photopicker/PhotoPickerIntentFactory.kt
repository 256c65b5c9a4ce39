/*
 * Builds Intents that open PhotoPickerActivity by implementing the photopicker module's factory
 * interface. Each method either turns its arguments into a PhotoPickerConfig or passes a given
 * config through, then hands it to PhotoPickerActivity.createIntent. The two methods that build a
 * config from arguments differ in selection mode, Multiple versus Single. They also differ in the
 * strategy used when nothing is selected.
 */
package com.garviria.renrenex.ui.photopicker

import android.content.Context
import android.content.Intent
import com.garviria.renrenex.photopicker.PhotoPickerConfig
import com.garviria.renrenex.photopicker.PhotoPickerConfig.NoSelectionStrategy
import com.garviria.renrenex.photopicker.PhotoPickerConfig.SelectionMode

class PhotoPickerIntentFactory : com.garviria.renrenex.photopicker.PhotoPickerIntentFactory {

    override fun createIntent(
        context: Context,
        excludeGif: Boolean,
        excludeWebp: Boolean,
        excludeVideo: Boolean,
        selectionConstraint: PhotoPickerConfig.SelectionConstraint?,
        minSelectedMediaCount: Int,
        maxSelectedMediaCount: Int,
        isCameraInGalleryTabEnabled: Boolean
    ): Intent {
        // Multiple selection with Done disabled until something is picked. The selectionConstraint
        // argument, which may be null, goes into the config unchanged.
        return PhotoPickerActivity.createIntent(
            context,
            PhotoPickerConfig(
                noSelectionStrategy = NoSelectionStrategy.DISABLE_DONE_WITHOUT_SELECTION,
                isCameraInGalleryTabEnabled = isCameraInGalleryTabEnabled,
                excludeGif = excludeGif,
                excludeWebp = excludeWebp,
                excludeVideo = excludeVideo,
                selectionConstraint = selectionConstraint,
                selectionMode = SelectionMode.Multiple
            ),
        )
    }

    override fun createIntentWithConfig(
        context: Context,
        config: PhotoPickerConfig,
    ): Intent {
        // Passes the caller's config through as given, for settings that the other two methods fix
        // in place.
        return PhotoPickerActivity.createIntent(context, config)
    }

    /**
     * @param needToConfirm If true, the Done button is disabled until something is selected.
     */
    override fun createIntentWithConfirm(
        context: Context,
        excludeGif: Boolean,
        excludeWebp: Boolean,
        excludeVideo: Boolean,
        isCameraInGalleryTabEnabled: Boolean,
        needToConfirm: Boolean
    ): Intent {
        val config = PhotoPickerConfig(
            noSelectionStrategy = if (needToConfirm) {
                NoSelectionStrategy.DISABLE_DONE_WITHOUT_SELECTION
            } else {
                NoSelectionStrategy.NONE
            },
            isCameraInGalleryTabEnabled = isCameraInGalleryTabEnabled,
            excludeGif = excludeGif,
            excludeWebp = excludeWebp,
            excludeVideo = excludeVideo,
            selectionConstraint = PhotoPickerConfig.SelectionConstraint.FACTORY.unlimited(),
            selectionMode = SelectionMode.Single,
        )

        return PhotoPickerActivity.createIntent(context, config)
    }
}
