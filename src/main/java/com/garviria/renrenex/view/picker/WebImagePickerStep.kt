/*
 * Runs the web image picker for an EditorRequest. The request's Int param goes to the intent
 * factory, and its result pairs a keyword with the chosen images. The intent comes from the
 * PickerIntentFactory in ServiceLocator and is started for result.
 */
package com.garviria.renrenex.view.picker

import android.app.Activity
import android.content.Intent
import activityresult.ActivityResultHolder
import activityresult.PickerStep
import app.picker.PickerIntentFactory
import com.garviria.renrenex.common.model.ImageInfo
import com.garviria.renrenex.editor.protocol.EditorRequest
import com.garviria.renrenex.util.Analytics
import com.garviria.util.ServiceLocator

class WebImagePickerStep(
    private val webImagePickerWidget: EditorRequest<Int, Pair<String, List<ImageInfo>>>,
    private val activity: Activity,
    override val activityResultHolder: ActivityResultHolder?,
) : PickerStep() {

    override val requestCode: Int = 2

    override fun launch() {
        // The keyword argument is null, so the picker opens with no preset term. The Int param
        // fills the slot that WebSearchIntentFactory names maxChoices.
        val intent = ServiceLocator.get(PickerIntentFactory::class.java).createIntent(
            activity,
            null,
            webImagePickerWidget.param)
        activity.startActivityForResult(intent, requestCode)
    }

    override fun cancel() {
        webImagePickerWidget.completion.onSuccess(Unit)
    }

    override fun handleResult(data: Intent) {
        // This event is logged for every returned result, before the payload is checked.
        Analytics.logEvent(Analytics.AnalyticsEvent.AddOneScrap)

        val selectedImageList =
            data.extras
                ?.getParcelableArrayList<com.garviria.renrenex.model.ImageInfo>("selected_photos")
                ?.toList()

        val keyword = data.getStringExtra("keyword").orEmpty()

        // An empty selection still counts as a result. Only a missing list, from absent extras or
        // an absent key, falls back to completion.
        selectedImageList?.let {
            webImagePickerWidget.result.onSuccess(keyword to it)
        } ?: run {
            webImagePickerWidget.completion.onSuccess(Unit)
        }
    }
}
