/*
 * Opens a template picker and reports the chosen template id. When the request names a category,
 * launch opens the template grid for it. Otherwise it opens template search filtered by the
 * request's canvas size and photo count. Both screens use the same request code. handleResult
 * sends a PickTemplateResult, or completes the request without a result when no template id comes
 * back.
 */
package com.garviria.renrenex.view.picker

import android.app.Activity
import android.content.Intent
import activityresult.ActivityResultHolder
import activityresult.PickerStep
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.api.model.TemplateCategory
import com.garviria.renrenex.content.template.view.TemplateGridActivity
import com.garviria.renrenex.template.search.TemplateSearchActivity
import com.garviria.renrenex.editor.protocol.EditorRequest
import com.garviria.renrenex.editor.templatepicker.domain.PickTemplateRequest
import com.garviria.renrenex.editor.templatepicker.domain.PickTemplateResult

class TemplatePickerAction(
    private val externalTemplatePickerWidget: EditorRequest<PickTemplateRequest, PickTemplateResult>,
    private val activity: Activity,
    _activityResultHolder: ActivityResultHolder?,
): PickerStep() {
    override val requestCode: Int = 29
    override val activityResultHolder: ActivityResultHolder? = _activityResultHolder

    /**
     * Builds the grid intent for the category and starts it for a result under this step's request
     * code.
     */
    private fun launchTemplateGrid(category: TemplateCategory) =
        activity
            .let { TemplateGridActivity.createIntent(it, category, true) }
            .let{ intent -> activity.startActivityForResult(intent, requestCode) }

    private fun launchTemplateSearch(param: PickTemplateRequest) =
        activity
            .let{ a -> TemplateSearchActivity.createIntent(a, EntryPoint.TemplatePicker, param.canvasSizeFilter, param.photoNumberFilter) }
            .let{ intent -> activity.startActivityForResult(intent, requestCode) }

    /**
     * The category decides the screen: grid when present, search when null.
     */
    override fun launch() {
        externalTemplatePickerWidget.param.category
            ?.let { launchTemplateGrid(it) }
            ?: launchTemplateSearch(externalTemplatePickerWidget.param)
    }

    override fun cancel() { externalTemplatePickerWidget.completion.onSuccess(Unit) }

    /**
     * Unlike the sticker picker, a missing template id still completes the request, so the caller
     * is never left waiting.
     */
    override fun handleResult(data: Intent) {
        data.getStringExtra("params_template_id")
            ?.let{ templateId ->
                externalTemplatePickerWidget.result.onSuccess(PickTemplateResult(templateId))
            }
            ?: run{ externalTemplatePickerWidget.completion.onSuccess(Unit) }
    }
}
