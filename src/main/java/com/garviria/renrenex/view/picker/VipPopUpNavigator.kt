/*
 * Shows the VIP pop-up for the request's picker state under request code 25, passing its from and
 * bundleId. Any returned Intent counts as success: handleResult ignores the data and reports a
 * PickerEvent that carries the same from value the pop-up was launched with. cancel settles the
 * request's completion with Unit.
 */
package com.garviria.renrenex.view.picker

import android.app.Activity
import android.content.Intent
import com.garviria.renrenex.editor.pickers.external.PickerEvent
import com.garviria.renrenex.editor.pickers.external.PickerState
import com.garviria.renrenex.editor.protocol.EditorRequest
import com.garviria.renrenex.purchase.subscription.VipPopUpActivity
import kotlin.Unit
import activityresult.ActivityResultHolder
import activityresult.PickerStep

internal class VipPopUpNavigator(
    private val vipPopUpWidget : EditorRequest<PickerState, PickerEvent>,
    private val activity: Activity,
    private val _activityResultHolder: ActivityResultHolder?
) : PickerStep() {

    override val activityResultHolder: ActivityResultHolder? = _activityResultHolder

    override val requestCode: Int = 25

    override fun launch() {
        val pickerState = vipPopUpWidget.param
        val intent = VipPopUpActivity.createIntent(
            activity,
            pickerState.from,
            pickerState.bundleId)

        activity.startActivityForResult(intent, requestCode)
    }

    override fun cancel() {
        vipPopUpWidget.completion.onSuccess(Unit)
    }

    override fun handleResult(data: Intent) {
        vipPopUpWidget.result.onSuccess(PickerEvent(vipPopUpWidget.param.from))
    }
}
