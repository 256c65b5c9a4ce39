/*
 * Maps an editor message to a matching picker view by its runtime type, binds the message to the
 * new view and returns it. Messages of unrecognized types are logged by class name and produce
 * null.
 */
package app.widgetfactory

import android.content.Context
import com.garviria.renrenex.editor.layoutpicker.domain.CanvasSizePicker
import com.garviria.renrenex.editor.layoutpicker.domain.FastModeLayoutPickerModel
import com.garviria.renrenex.editor.layoutpicker.domain.LayoutPickerModel
import com.garviria.renrenex.editor.layoutpicker.view.AutoPickerView
import com.garviria.renrenex.editor.layoutpicker.view.CanvasSizePickerView
import com.garviria.renrenex.editor.protocol.EditorMessage
import com.garviria.renrenex.editor.templatepicker.domain.TemplatePickerStatePresenter
import com.garviria.renrenex.editor.templatepicker.view.TemplatePickerView
import com.garviria.util.debug.logMessage
import progress.LayoutPickerSubView

class WidgetViewFactory(private val context: Context) {

    fun createWidgetView(widget: EditorMessage): LayoutPickerSubView? {
        // when takes the first matching branch, so if a message matches several of these types,
        // the earlier branch decides which view is created.
        val widgetView = when (widget) {
            is FastModeLayoutPickerModel -> AutoPickerView(context)
            is LayoutPickerModel -> LayoutPickerView(context)
            is CanvasSizePicker -> CanvasSizePickerView(context)
            is TemplatePickerStatePresenter -> TemplatePickerView(context)
            else -> {
                logMessage("Unknown widget type: ${widget::class.simpleName}")
                null
            }
        }

        // Binding is skipped for null, so unrecognized messages never reach a view.
        widgetView?.bindWidget(widget)

        return widgetView
    }
}
