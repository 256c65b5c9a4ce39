/*
 * Runs one photo-effect edit from an editor request. launch resolves the request's source image to
 * a local URI, creates a new PNG file named from the formatted collage id, and starts the effect
 * screen with that file path, the source URI and the existing effects. handleResult turns the
 * screen's output path, effects and size into a PhotoEffectResult, or cancels when the size is
 * missing. Cancelling completes the request's completion with Unit rather than producing a result.
 */
package com.garviria.renrenex.view.picker

import activityresult.ActivityResultHolder
import activityresult.PickerStep
import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.garviria.renrenex.model.collage.scrap.ImageEffect
import com.garviria.renrenex.editor.pickers.external.PhotoEffectResult
import com.garviria.renrenex.editor.pickers.external.PhotoEffectState
import com.garviria.renrenex.editor.protocol.EditorRequest
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.renrenex.image.elrodor.util.ImageFileHelper
import com.garviria.renrenex.photoeffect.PhotoEffectActivity
import com.garviria.renrenex.util.MaskResourceHelper
import com.garviria.util.rxutil.subscribeMaybeUntil
import collage2.CollageIdFormatter
import java.io.File

class PhotoEffectNavigator(
    private val photoEffectWidget: EditorRequest<PhotoEffectState, PhotoEffectResult>,
    private val activity: Activity,
    _activityResultHolder: ActivityResultHolder?,
    private val imageFileHelper: ImageFileHelper,
    private val resourcerManager: ResourcerManager
) : PickerStep() {

    override val requestCode = 7

    override val activityResultHolder: ActivityResultHolder? = _activityResultHolder

    override fun launch() {
        val param = photoEffectWidget.param
        val imageUrl: String = param.sourceUrl
        val collageId: Long = param.collageId
        val originalEffects = param.originalEffects

        val collageIdText = CollageIdFormatter.formatCollageId(collageId)
        MaskResourceHelper.getLocalSourceUri(resourcerManager, imageUrl, activity)
            .subscribeMaybeUntil(lifeCycle) {
                // The output file is created here, once per launch, and its path is what the
                // effect screen is given.
                val imageFile = imageFileHelper.createUniqueFile(collageIdText, "png")
                val intent = PhotoEffectActivity.createStartIntent(
                    activity,
                    imageFile.toString(),
                    it.toString(),
                    originalEffects
                )
                activity.startActivityForResult(intent, requestCode)
            }
    }

    override fun cancel() {
        photoEffectWidget.completion.onSuccess(Unit)
    }

    override fun handleResult(data: Intent) {

        val processedImageFile = data.getStringExtra("output_new_image_url")?.let {
            Uri.fromFile(File(it)).toString()
        }

        val effects = data.getParcelableArrayListExtra<ImageEffect>("output_effects")
        val width = data.getFloatExtra("output_width", -1f)
        val height = data.getFloatExtra("output_height", -1f)
        // A missing size means the effect editor returned no usable output
        if (width == -1f || height == -1f) {
            cancel()
            return
        }
        val result = PhotoEffectResult(
                newImageUri = processedImageFile,
                effects = effects,
                width = width,
                height = height
            )
        photoEffectWidget.result.onSuccess(result)
    }

}
