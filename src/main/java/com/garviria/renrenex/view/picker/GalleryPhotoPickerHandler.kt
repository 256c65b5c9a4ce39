/*
 * Opens the photo picker used to add scraps to a collage and returns the chosen media as
 * GalleryPhotoPickerResult. launch maps the request's skippable flag, scrap and video limits and
 * video/GIF permission into a PhotoPickerConfig, then starts PhotoPickerActivity with requestCode
 * 1. handleResult logs an analytics event and wraps the "params_photo_infos" list. It falls back
 * to cancel only when the returned Intent has no extras.
 */
package com.garviria.renrenex.view.picker

import android.app.Activity
import android.content.Intent
import com.garviria.renrenex.editor.menu.GalleryPhotoPickerRequest
import com.garviria.renrenex.editor.menu.GalleryPhotoPickerResult
import com.garviria.renrenex.editor.protocol.EditorRequest
import com.garviria.renrenex.model.ImageInfo
import com.garviria.renrenex.photopicker.PhotoPickerConfig
import com.garviria.renrenex.ui.photopicker.PhotoPickerActivity
import com.garviria.renrenex.util.Analytics
import activityresult.ActivityResultHolder
import activityresult.PickerStep

class GalleryPhotoPickerHandler(private val galleryPhotoPickerWidget: EditorRequest<GalleryPhotoPickerRequest, GalleryPhotoPickerResult>,
                                private val activity: Activity,
                                _activityResultHolder: ActivityResultHolder?)
    : PickerStep() {

   override val requestCode: Int = 1
   override val activityResultHolder = _activityResultHolder

   override fun launch() {
      galleryPhotoPickerWidget.param.run {
         val skippable = isSkippable
         val maxScrapNum = maxChoicesScrapNum
         val maxVideoNum = maxChoicesVideoNum
         val allowVideoAndGif = isAllowVideoAndGif

         // A skippable request gets ENABLE_SKIP; otherwise the picker uses
         // DISABLE_DONE_WITHOUT_SELECTION.
         PhotoPickerConfig(
                 noSelectionStrategy = if (skippable) PhotoPickerConfig.NoSelectionStrategy.ENABLE_SKIP
                 else PhotoPickerConfig.NoSelectionStrategy.DISABLE_DONE_WITHOUT_SELECTION,
                 isCameraInGalleryTabEnabled = true,
                 excludeGif = !allowVideoAndGif,
                 excludeVideo = !allowVideoAndGif,
                 selectionConstraint = PhotoPickerConfig.SelectionConstraint.FACTORY.create(
                         maxScrapNum,
                         maxVideoNum,
                         isReachMaxMediaForCollage = maxScrapNum != 30
                 ),
                 editorSessionStrategy = PhotoPickerConfig.EditorSessionStrategy.RESUME
         )
      }.let {
         PhotoPickerActivity.createIntent(activity, it)
      }.let {
         activity.startActivityForResult(it, requestCode)
      }
   }

   override fun cancel() {
      galleryPhotoPickerWidget.completion.onSuccess(Unit)
   }

   override fun handleResult(data: Intent) {

      // This event is logged for every returned Intent, before the code checks whether anything
      // was selected.
      Analytics.logEvent(Analytics.AnalyticsEvent.AddOneScrap)

      // A null or empty list becomes emptyList, so whenever extras exist the result is non-null.
      // An empty selection is therefore delivered as a result with no items, not as a
      // cancellation.
      val result = data.extras?.run {
         getParcelableArrayList<ImageInfo>("params_photo_infos")
                 .let {
                    if (it.isNullOrEmpty() == true) emptyList() else it
                 }.let {
                    GalleryPhotoPickerResult(it)
                 }
      }

      // cancel runs only when data.extras is null.
      result?.let {
         galleryPhotoPickerWidget.result.onSuccess(it)
      } ?: cancel()
   }
}
