/*
 * Opens the content store as a sticker picker and passes the chosen bundle items back through the
 * request's result. launch hands the request's Int param to the store intent, and cancel completes
 * the request with no result.
 */
package com.garviria.renrenex.view.picker

import android.app.Activity
import android.content.Intent
import activityresult.ActivityResultHolder
import activityresult.PickerStep
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.bundle.model.BundleItem
import com.garviria.renrenex.content.store.view.ContentStoreActivity
import com.garviria.renrenex.editor.protocol.EditorRequest
import com.garviria.renrenex.util.Analytics
import com.garviria.util.config.ConfigPrefs

class StickerPickerAction(
    private val stickerPickerWidget: EditorRequest<Int, List<BundleItem>>,
    private val activity: Activity,
    _activityResultHolder: ActivityResultHolder?,
): PickerStep() {
    override val requestCode: Int = 5
    override val activityResultHolder: ActivityResultHolder? = _activityResultHolder

    override fun launch() {
        // Sets the store badge seen flag to false each time the picker opens.
        ConfigPrefs.setStoreBadgeSeen(activity, false)
        val intent = ContentStoreActivity.createIntent(activity, EntryPoint.StickerPicker, stickerPickerWidget.param, false)
        activity.startActivityForResult(intent, requestCode)
    }

    override fun cancel() { stickerPickerWidget.completion.onSuccess(Unit) }

    override fun handleResult(data: Intent) {
        Analytics.logEvent(Analytics.AnalyticsEvent.AddOneScrap)
        // If the store returns no sticker list, nothing is sent: neither a result nor completion.
        data.getParcelableArrayListExtra<BundleItem>("result_stickers")
            ?.let { stickerPickerWidget.result.onSuccess(it) }
    }
}
