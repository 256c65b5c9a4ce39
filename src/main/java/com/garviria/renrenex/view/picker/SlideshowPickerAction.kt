/*
 * Opens the slideshow editor for a collage project and turns its JSON answer into a
 * SlideshowEditorResult. launch passes the request's existing configuration when there is one,
 * otherwise only the project id. handleResult parses the returned configuration with Gson; if the
 * extra is missing, it completes the request through cancel and sends no result.
 */
package com.garviria.renrenex.view.picker

import android.app.Activity
import android.content.Intent
import activityresult.ActivityResultHolder
import activityresult.PickerStep
import com.garviria.renrenex.editor.pickers.external.SlideshowEditorRequest
import com.garviria.renrenex.editor.pickers.external.SlideshowEditorResult
import com.garviria.renrenex.editor.protocol.EditorRequest
import com.garviria.renrenex.pickers.slideshow.editor.SlideshowEditorActivity
import com.garviria.renrenex.util.Analytics
import com.google.gson.Gson
import slideshow.SlideshowConfiguration

class SlideshowPickerAction(
    private val slideshowEditorWidget: EditorRequest<SlideshowEditorRequest, SlideshowEditorResult>,
    private val activity: Activity,
    _activityResultHolder: ActivityResultHolder?,
) : PickerStep() {
    override val requestCode: Int = 1
    override val activityResultHolder: ActivityResultHolder? = _activityResultHolder

    /**
     * A null configurationModel falls through the elvis to the intent that carries only the
     * project id.
     */
    override fun launch() =
        slideshowEditorWidget.param.run {
            val intent =
                configurationModel
                    ?.let {
                        SlideshowEditorActivity.createIntentWithConfiguration(activity, it, collageProjectId.toString())
                    }?: SlideshowEditorActivity.createIntent(activity, collageProjectId.toString())
            activity.startActivityForResult(intent, requestCode)
        }

    override fun cancel() { slideshowEditorWidget.completion.onSuccess(Unit) }

    override fun handleResult(data: Intent) {
        Analytics.logEvent(Analytics.AnalyticsEvent.AddOneScrap)
        (data.getStringExtra("extra_configuration")
            ?.let {
                // Gson builds the configuration from the JSON string; the run branch below runs
                // only when the extra is null, and its return skips sending a result.
                Gson().fromJson(it, SlideshowConfiguration::class.java)
            }
            ?: run {
                cancel()
                return
            })
            .let {
                slideshowEditorWidget
                    .result
                    .onSuccess(SlideshowEditorResult(it))
            }
    }
}
