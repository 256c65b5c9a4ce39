/*
 * Runs the background adjuster step. launch asks the editor navigator to open the adjuster for the
 * requested collage under request code 26. handleResult reads a JSON extra from the returned
 * Intent, parses it with Gson into a BackgroundTransformation and passes it to the request's
 * result. When parsing yields nothing, the step goes through cancel instead, which settles the
 * request's completion.
 */
package com.garviria.renrenex.view.picker

import android.content.Intent
import com.garviria.renrenex.editor.pickers.external.BackgroundAdjusterRequest
import com.garviria.renrenex.editor.pickers.external.BackgroundAdjusterResult
import com.garviria.renrenex.editor.protocol.EditorRequest
import com.garviria.renrenex.model.collage.BackgroundTransformation
import com.garviria.util.ServiceLocator
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlin.Unit
import activityresult.ActivityResultHolder
import activityresult.PickerStep
import com.garviria.renrenex.editor.protocol.EditorNavigator

/**
 * Each instance serves one request; cancel and result both settle backgroundAdjusterWidget, and
 * cancel also completes lifeCycle.
 */
class BackgroundAdjusterNavigator(
    private val backgroundAdjusterWidget: EditorRequest<BackgroundAdjusterRequest, BackgroundAdjusterResult>,
    private val navigator: EditorNavigator,
    private val _activityResultHolder: ActivityResultHolder?) : PickerStep() {

    override val activityResultHolder: ActivityResultHolder? = _activityResultHolder

    override val requestCode: Int = 26

    /**
     * Fetched from ServiceLocator on first use, so a Gson must be registered there by the time the
     * first result arrives.
     */
    private val gson by lazy { ServiceLocator.get(Gson::class.java) }

    override fun launch() {
        navigator.openBackgroundAdjuster(backgroundAdjusterWidget.param.collage, requestCode)
    }

    override fun cancel() {
        backgroundAdjusterWidget.completion.onSuccess(Unit)
        lifeCycle.onComplete()
    }

    override fun handleResult(data: Intent) {
        val resultJson = data.getStringExtra("arg_collage_background_transform")

        // Gson returns null for an absent extra, so a missing transform goes to the else branch
        // and cancels.
        val result: BackgroundTransformation? = gson.fromJson(
                resultJson, object : TypeToken<BackgroundTransformation>() {}.type)
        if (result != null)
            backgroundAdjusterWidget.result.onSuccess(BackgroundAdjusterResult(result))
        else
            cancel()
    }

}
