/*
 * Opens the grab-and-move screen for an image scrap. launch resolves the scrap's image url to a
 * local source uri asynchronously. Once that uri arrives, startGrabAndMove starts
 * ImageGrabAndMoveActivity with requestCode 8. handleResult ignores the returned Intent and always
 * delivers ImageUriHolder(null), and cancel completes the request with Unit.
 */
package com.garviria.renrenex.view.picker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.garviria.renrenex.editor.pickers.external.ImageScrapContext
import com.garviria.renrenex.editor.pickers.external.ImageUriHolder
import com.garviria.renrenex.editor.protocol.EditorRequest
import com.garviria.renrenex.zenrevan.ImageGrabAndMoveActivity
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.renrenex.image.elrodor.util.ImageFileHelper
import com.garviria.renrenex.translator.JsonConverter
import com.garviria.renrenex.util.MaskResourceHelper
import com.garviria.util.ServiceLocator
import com.garviria.util.rxutil.subscribeUntil
import activityresult.ActivityResultHolder
import activityresult.PickerStep

class GrabAndMovePickerHandler(private val grabAndMoveWidget: EditorRequest<ImageScrapContext, ImageUriHolder>,
                               private val activity: Activity,
                               _activityResultHolder: ActivityResultHolder?,
                               private val imageFileHelper: ImageFileHelper,
                               private val resourcerManager: ResourcerManager) : PickerStep() {

   override val requestCode: Int = 8
   override val activityResultHolder = _activityResultHolder
   private val translator = ServiceLocator.get(JsonConverter::class.java)

   /**
    * Called only after the local uri has been resolved in launch, where it is passed as a method
    * reference.
    */
   private fun startGrabAndMove(imageUri: Uri) {

      // Launch Grab and Move
      activity.startActivityForResult(
              ImageGrabAndMoveActivity.newIntent(activity, imageUri),
              requestCode)
   }

   override fun launch() {
      // The scrap image must have a url; a null url throws before the lookup starts.
      grabAndMoveWidget.param.imageScrapModel
              .image.url!!
              .let { MaskResourceHelper.getLocalSourceUri(resourcerManager, it, activity).toSingle() }
              .subscribeUntil(lifeCycle, this::startGrabAndMove)
   }

   override fun cancel() {
      grabAndMoveWidget.completion.onSuccess(Unit)
   }

   override fun handleResult(data: Intent) {
      // The returned data is not read; every result produces an ImageUriHolder holding null.
      grabAndMoveWidget.result.onSuccess(ImageUriHolder(null))
   }
}
