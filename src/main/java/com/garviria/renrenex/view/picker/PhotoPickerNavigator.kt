/*
 * Opens the photo picker for an editor request and turns the picked images into a PhotoSelection.
 * launch logs the picker opening, then builds one of two intents from the request's selection
 * range. One is a single-photo picker without a confirm step; the other is a multi-select picker
 * bounded by the range's min and max counts, with a slideshow constraint added only for slideshow
 * selections. handleResult reads the picked images from the returned extras and either cancels or
 * sends a single or list selection to the request's result. The picker factory and analytics come
 * from the service locator.
 */
package com.garviria.renrenex.view.picker

import activityresult.ActivityResultHolder
import activityresult.PickerStep
import android.app.Activity
import android.content.Intent
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.common.model.ImageInfo
import com.garviria.renrenex.editor.manipulator.executor.PhotoSelection
import com.garviria.renrenex.editor.manipulator.executor.PhotoSelectionRange
import com.garviria.renrenex.editor.protocol.EditorRequest
import com.garviria.renrenex.photopicker.PhotoPickerIntentFactory
import com.garviria.renrenex.pickers.slideshow.editor.SlideshowEditorActivity
import com.garviria.util.ServiceLocator

class PhotoPickerNavigator(
    private val widget: EditorRequest<PhotoSelectionRange, PhotoSelection>,
    private val activity: Activity,
    _activityResultHolder: ActivityResultHolder?
) : PickerStep() {

    override val requestCode = 3

    override val activityResultHolder: ActivityResultHolder? = _activityResultHolder

    // Dependencies are resolved from the service locator on first use
    private val photoPickerLazy = lazy { ServiceLocator.get(PhotoPickerIntentFactory::class.java) }

    private val analyticsLazy = lazy { ServiceLocator.get(AnalyticsEvents::class.java) }
    private val analytics by analyticsLazy

    private val photoPicker by photoPickerLazy


    override fun launch() {
        analytics.openPhotoPicker("placeholder")
        val param = widget.param
        // Single selection ignores the min and max counts entirely.
        val intent = if (param.isSinglePhotoSelection) {
            photoPicker.createIntentWithConfirm(
                activity, true, true,
                excludeVideo = true,
                isCameraInGalleryTabEnabled = true,
                needToConfirm = false
            )
        } else {
            // Outside slideshow mode no constraint is passed, and only the min and max counts
            // limit the selection.
            val selectionConstraint = if (param.isSlideshowSelection) {
                SlideshowEditorActivity.selectionConstraint(
                    param.minSelectPhotoCount,
                    param.maxSelectPhotoCount
                )
            } else null

            photoPicker.createIntent(
                context = activity,
                excludeGif = true,
                excludeWebp = true,
                excludeVideo = true,
                selectionConstraint = selectionConstraint,
                maxSelectedMediaCount = param.maxSelectPhotoCount,
                minSelectedMediaCount = param.minSelectPhotoCount,
                isCameraInGalleryTabEnabled = true
            )
        }
        activity.startActivityForResult(intent, requestCode)
    }

    override fun cancel() {
        widget.completion.onSuccess(Unit)
    }

    override fun handleResult(data: Intent) {
        val photoInfos = data.extras?.getParcelableArrayList<com.garviria.renrenex.model.ImageInfo>("params_photo_infos")
        // A missing or empty list cancels, so the request completes without a result.
        if (photoInfos == null || photoInfos.isEmpty())
            cancel()
        else {
            // The shape follows the actual count, not the requested mode: one picked photo gives a
            // SinglePhotoSelection even in multi-select, and three give a PhotoListSelection of
            // three.
            val photoSelection = if (photoInfos.size == 1) {
                PhotoSelection.SinglePhotoSelection(photo = photoInfos.first())
            } else {
                PhotoSelection.PhotoListSelection(photos = photoInfos)
            }
            widget.result.onSuccess(photoSelection)
        }
    }
}
