/*
 * Lets the user pick a background from the search activity and reports it as one of two kinds: a
 * bundle picked by id comes back as ItemState.Left, and a web image comes back as ItemState.Right.
 * launch starts the activity for a result under request code 6. handleResult checks the extras in
 * that order and returns on the first match. An Intent carrying neither falls to cancel, which
 * settles the request's completion with Unit.
 */
package com.garviria.renrenex.view.picker

import android.app.Activity
import android.content.Intent
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.common.model.ImageSource
import com.garviria.renrenex.common.model.SelectedBackground
import com.garviria.renrenex.editor.protocol.EditorRequest
import com.garviria.renrenex.ui.search.content.BackgroundSearchActivity
import state.ItemState
import kotlin.Unit
import activityresult.ActivityResultHolder
import activityresult.PickerStep

/**
 * Launch [BackgroundSearchActivity] and get back either a SelectedBackground or ImageSource
 */
class BackgroundSearchNavigator(private val backgroundExternalPickerWidget: EditorRequest<Unit, ItemState<SelectedBackground, ImageSource>>,
                                private val activity: Activity,
                                private val _activityResultHolder: ActivityResultHolder?) : PickerStep() {

    override val activityResultHolder: ActivityResultHolder? = _activityResultHolder

    override val requestCode: Int = 6

    override fun launch() {
        val intent = BackgroundSearchActivity.IntentFactory.createIntentWithDefaults(activity, EntryPoint.BackgroundSearch)
        activity.startActivityForResult(intent, requestCode)
    }

    override fun cancel() {
        backgroundExternalPickerWidget.completion.onSuccess(Unit)
    }

    override fun handleResult(data: Intent) {

        // Only the id decides the bundle case; the URL may be null and is passed to
        // SelectedBackground as is.
        val bundleId = data.getStringExtra("result_background_bundle_id")
        val bundleUrl = data.getStringExtra("result_background_bundle_url")
        if (bundleId != null) {
            val item = SelectedBackground(bundleId = bundleId, url = bundleUrl)
            backgroundExternalPickerWidget.result.onSuccess(ItemState.Left(item))
            return
        }

        // Read only when no bundle id is present, so an Intent carrying both extras yields the
        // bundle.
        val imageSource: ImageSource? = data.getParcelableExtra("result_background_web_img")
        if (imageSource != null) {
            backgroundExternalPickerWidget.result.onSuccess(ItemState.Right(imageSource))
            return
        }

        cancel()
    }

}
