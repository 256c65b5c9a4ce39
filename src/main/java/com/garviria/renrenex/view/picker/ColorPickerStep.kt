/*
 * Connects the external color editor to the PickerStep flow. launch opens the editor through the
 * navigator. A returned Intent becomes an answer on the EditorRequest's result channel, and a
 * cancel answers its completion channel.
 */
package com.garviria.renrenex.view.picker

import android.content.Intent
import activityresult.ActivityResultHolder
import activityresult.PickerStep
import com.garviria.renrenex.editor.pickers.external.ColorEditorRequest
import com.garviria.renrenex.editor.pickers.external.ColorEditorResult
import com.garviria.renrenex.editor.protocol.EditorRequest
import com.garviria.renrenex.editor.protocol.EditorNavigator

internal class ColorPickerStep(
    private val colorEditorWidget: EditorRequest<ColorEditorRequest, ColorEditorResult>,
    private val navigator: EditorNavigator,
    override val activityResultHolder: ActivityResultHolder?,
) : PickerStep() {
    override val requestCode: Int = 24

    override fun launch() {
        with(colorEditorWidget.param) {
            navigator.openColorEditor(
                collage = collage,
                updateTarget = updateTarget,
                initColor = initColor,
                requestCode = requestCode,
            )
        }
    }

    /**
     * Cancel finishes two things in this order: first the caller's request, by completing it with
     * Unit, then this step's own completion.
     */
    override fun cancel() {
        colorEditorWidget.completion.onSuccess(Unit)
        completion.onComplete()
    }

    override fun handleResult(data: Intent) {
        // Falls back to the initial color when the editor returns none
        val color = data.getIntExtra(
            "result_color",
            colorEditorWidget.param.initColor,
        )

        // For example, if initColor is 0xFF000000 and the Intent has no result_color extra, the
        // request receives ColorEditorResult(0xFF000000).
        colorEditorWidget.result.onSuccess(ColorEditorResult(color))
    }
}
