/*
 * Lets the user choose a single still image as a background and returns it as ImageInfo. launch
 * builds a video-excluding, single-selection picker config and starts PhotoPickerActivity with
 * requestCode 4. handleResult reads the "params_photo_infos" list from the returned Intent. It
 * delivers an item through result only when exactly one was returned, and otherwise completes the
 * request with Unit, as cancel does.
 */
package com.garviria.renrenex.view.picker

import android.app.Activity
import android.content.Intent
import com.garviria.renrenex.common.model.ImageInfo
import com.garviria.renrenex.editor.protocol.EditorRequest
import com.garviria.renrenex.photopicker.PhotoPickerConfig
import com.garviria.renrenex.ui.photopicker.PhotoPickerActivity
import com.garviria.util.rxutil.Opt
import activityresult.ActivityResultHolder
import activityresult.PickerStep

class GalleryBackgroundPickerHandler(private val galleryBackgroundPickerWidget: EditorRequest<Unit, ImageInfo>,
                                     private val activity: Activity,
                                     _activityResultHolder: ActivityResultHolder?) : PickerStep() {

   override val requestCode: Int = 4
   override val activityResultHolder = _activityResultHolder

   override fun launch() {
      // The selection constraint comes from the factory's no-argument create, and
      // NoSelectionStrategy.NONE is used instead of the skip or disable options used elsewhere.
      PhotoPickerConfig(
              noSelectionStrategy = PhotoPickerConfig.NoSelectionStrategy.NONE,
              excludeVideo = true,
              selectionConstraint = PhotoPickerConfig.SelectionConstraint.FACTORY.create(),
              selectionMode = PhotoPickerConfig.SelectionMode.Single
      )
              .let { config ->
                 PhotoPickerActivity.createIntent(activity, config)
              }.let { intent ->
                 activity.startActivityForResult(intent, requestCode)
              }
   }

   override fun cancel() {
      galleryBackgroundPickerWidget.completion.onSuccess(Unit)
   }

   override fun handleResult(data: Intent) {
      // takeIf turns a missing list, an empty list or one with two or more items into null. The
      // Opt wrapper then feeds fold, whose two branches either send the first item through result
      // or complete with Unit.
      data.getParcelableArrayListExtra<com.garviria.renrenex.model.ImageInfo>("params_photo_infos")
              ?.takeIf { it.size == 1 }
              .let { Opt(it) }
              .map {
                 it?.get(0)
              }
              .fold(
                      { galleryBackgroundPickerWidget.result.onSuccess(it!!) },
                      { galleryBackgroundPickerWidget.completion.onSuccess(Unit) }
              )
   }


}
