/*
 * Opens the cutout editing screen for an image scrap and turns what that screen returns into a
 * CutoutResult. launch reads the scrap's image url, clipping path, mask url, stencil and crop, and
 * waits for both asynchronous lookups to finish: the image's local source uri and its mask.
 * startCutoutActivity then passes everything to CutoutActivity as Intent extras, with stencil,
 * crop and clipping path serialized as JSON. handleResult reads the same extra keys back, loads
 * the new mask and delivers the combined result, while cancel completes the request with Unit. The
 * extra names written in startCutoutActivity and read in handleResult and the parse helpers must
 * stay identical.
 */
package com.garviria.renrenex.view.picker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.garviria.common.CBCrop
import com.garviria.common.CBStencil
import com.garviria.renrenex.cutout.CutoutActivity
import com.garviria.renrenex.editor.pickers.external.CutoutResult
import com.garviria.renrenex.editor.pickers.external.CutoutTarget
import com.garviria.renrenex.editor.protocol.EditorRequest
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.renrenex.image.elrodor.util.ImageFileHelper
import com.garviria.renrenex.model.collage.scrap.ClippingPathModel
import com.garviria.renrenex.translator.JsonConverter
import com.garviria.renrenex.util.MaskResourceHelper
import com.garviria.util.ServiceLocator
import com.garviria.util.android.AppHolder
import com.garviria.util.file.FileStore
import com.garviria.util.rxutil.subscribeIoSingle
import com.garviria.util.rxutil.subscribeUntil
import activityresult.ActivityResultHolder
import activityresult.PickerStep
import io.reactivex.rxkotlin.Singles

class CutoutPickerHandler(private val cutoutPickerWidget: EditorRequest<CutoutTarget, CutoutResult>,
                          private val activity: Activity,
                          _activityResultHolder: ActivityResultHolder?,
                          private val imageFileHelper: ImageFileHelper,
                          private val resourcerManager: ResourcerManager)
    : PickerStep() {

   /**
    * Passed to startActivityForResult when the cutout screen is started; GrabAndMovePickerHandler
    * declares the same value.
    */
   override val requestCode: Int = 8
   override val activityResultHolder = _activityResultHolder
   /**
    * Resolved once at construction and used in both directions: toJson when building the launch
    * extras, fromJson when parsing the returned ones.
    */
   private val translator = ServiceLocator.get(JsonConverter::class.java)

   /**
    * A missing "clip_points" extra yields an empty ClippingPathModel rather than null, so
    * CutoutResult always carries a path object.
    */
   private fun parseClippingPath(data: Intent): ClippingPathModel {
      return data.getStringExtra("clip_points")
              ?.let {
                 translator.fromJson(it, ClippingPathModel::class.java)
              } ?: ClippingPathModel(emptyList())
   }

   /**
    * Unlike the clipping path, a missing "output_crop" extra gives null, which is passed straight
    * into CutoutResult.
    */
   private fun parseCrop(data: Intent): CBCrop? {
      return data.getStringExtra("output_crop")
              ?.let {
                 translator.fromJson(it, CBCrop::class.java)
              }
   }

   /**
    * Same pattern as parseCrop: returns null when the "output_stencil" extra is absent.
    */
   private fun parseStencil(data: Intent): CBStencil? {
      return data.getStringExtra("output_stencil")
              ?.let {
                 translator.fromJson(it, CBStencil::class.java)
              }
   }

   override fun launch() {
      val scrapModel = cutoutPickerWidget.param.imageScrapModel
      // The scrap image must have a url; a null url throws here before any loading starts.
      val imageUrl = scrapModel.image.url!!
      // Serialized now so it can travel as the "clip_points" extra; stays null when the scrap has
      // no clipping path.
      val clipPathJson = scrapModel.clippingPath?.let { translator.toJson(it) }
      val maskUrl = scrapModel.maskUrl

      // zip emits only after both Singles succeed, as a pair. In the lambda, maskUrl is the loaded
      // mask value, which shadows the scrap's maskUrl read above.
      Singles
              .zip(
                      MaskResourceHelper.getLocalSourceUri(resourcerManager, imageUrl, activity).toSingle(),
                      MaskResourceHelper.loadMaskFromUrl(resourcerManager, maskUrl)
              )
              .subscribeUntil(lifeCycle) { (uri, maskUrl) ->
                 startCutoutActivity(uri, clipPathJson, maskUrl, scrapModel.stencil, scrapModel.crop)
              }
   }

   /**
    * A cancelled cutout completes the request with Unit instead of sending a result.
    */
   override fun cancel() {
      cutoutPickerWidget.completion.onSuccess(Unit)
   }

   override fun handleResult(data: Intent) {

      // If the extra is missing, an empty path is passed on instead of null.
      val outputImagePath = data.getStringExtra("output_image_path") ?: ""
      // The mask is loaded first, and the extras are parsed inside map. This way each CutoutResult
      // pairs the newly loaded mask with the clipping path, stencil and crop from the same Intent.
      MaskResourceHelper.loadMaskFromPath(resourcerManager, outputImagePath, cutoutPickerWidget.param.collageId, imageFileHelper, ServiceLocator.get(FileStore::class.java))
              .map { maskUrl ->
                 val clippingPath =
                         parseClippingPath(data)
                 val stencil = parseStencil(data)
                 val crop = parseCrop(data)
                 CutoutResult(clippingPath, maskUrl, stencil, crop)
              }.subscribeIoSingle()
              .subscribeUntil(
                      lifeCycle,
                      { cutoutPickerWidget.result.onSuccess(it) }
              )
   }

   private fun startCutoutActivity(uri: Uri,
                                   clipPathJson: String?,
                                   maskPath: String?,
                                   stencil: CBStencil?,
                                   crop: CBCrop?) {

      // Stencil and crop are turned into JSON extras here, and each stays null when the scrap has
      // none.
      val stencilJson = stencil?.let { translator.toJson(it) }
      val cropJson = crop?.let { translator.toJson(it) }
      // The connectivity state is checked only once, when the screen is launched, and is sent as
      // "has_auto".
      val hasAuto = AppHolder.displayInfo.isNetworkConnected()

      activity.startActivityForResult(Intent(activity, CutoutActivity::class.java)
              .putExtra("clip_image_path", uri.toString())
              .putExtra("output_image_path", maskPath)
              .putExtra("clip_points", clipPathJson)
              .putExtra("output_stencil", stencilJson)
              .putExtra("output_crop", cropJson)
              .putExtra("has_auto", hasAuto),
              requestCode)
   }
}
