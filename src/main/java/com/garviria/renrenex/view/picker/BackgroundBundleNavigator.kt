/*
 * Bridges a background-bundle request from the editor to the bundle preview screen: launch opens
 * the preview with the request's selected product id and bundle id list, and the returned intent
 * becomes a SelectedBackground on the request's result, while cancel signals the completion
 * channel with Unit instead.
 */
package com.garviria.renrenex.view.picker

import activityresult.ActivityResultHolder
import activityresult.PickerStep
import android.app.Activity
import android.content.Intent
import com.garviria.renrenex.common.model.SelectedBackground
import com.garviria.renrenex.content.store.view.preview.background.BackgroundBundlePreviewActivity
import com.garviria.renrenex.editor.pickers.BackgroundBundlePreviewParams
import com.garviria.renrenex.editor.protocol.EditorRequest

class BackgroundBundleNavigator(
    private val backgroundBundleWidget: EditorRequest<BackgroundBundlePreviewParams, SelectedBackground>,
    private val activity: Activity,
    _activityResultHolder: ActivityResultHolder?
) : PickerStep() {

    override val requestCode: Int = 19

    override val activityResultHolder: ActivityResultHolder? = _activityResultHolder

    override fun launch() {
        val param = backgroundBundleWidget.param
        val intent = BackgroundBundlePreviewActivity.newFromBackgroundPicker(
            activity,
            param.selectedBundleProductId,
            param.bundleIdList
        )
        // The request code goes with the launch so the returned result can be matched back to this
        // step.
        activity.startActivityForResult(intent, requestCode)
    }

    override fun cancel() {
        backgroundBundleWidget.completion.onSuccess(Unit)
    }

    override fun handleResult(data: Intent) {
        val result = SelectedBackground(
            bundleId = data.getStringExtra("result_product_id") ?: "",
            url = data.getStringExtra("result_background_url")
        )

        backgroundBundleWidget.result.onSuccess(result)
    }
}
