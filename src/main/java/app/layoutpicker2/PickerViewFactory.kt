/*
 * Creates the picker view that matches a collage widget's concrete type and binds the widget to it
 * before returning, so callers receive a view that is ready to use.
 */
package app.layoutpicker2

import android.content.Context
import com.garviria.renrenex.editor.layoutpicker.strategypicker.decorator.DecoratorPickerView
import com.garviria.renrenex.editor.layoutpicker.strategypicker.decorator.DecoratorWidget
import com.garviria.renrenex.editor.layoutpicker.strategypicker.generator.GeneratorPickerView
import com.garviria.renrenex.editor.layoutpicker.strategypicker.generator.GeneratorPickerWidget
import com.garviria.renrenex.editor.layoutpicker.strategypicker.settings.StrategySettingsPickerView
import collage.CollageScrap
import k8.FastModeWidget
import com.garviria.widget.picker.PickerView

internal class PickerViewFactory(private val context: Context) {
    fun createPickerView(widget: CollageScrap): PickerView {
        // The first matching branch wins if a widget implements more than one of these types; any
        // other widget throws IllegalArgumentException.
        val pickerView: PickerView = when (widget) {
            is GeneratorPickerWidget -> GeneratorPickerView(context)
            is DecoratorWidget -> DecoratorPickerView(context)
            is FastModeWidget -> StrategySettingsPickerView(context)
            else -> throw IllegalArgumentException("Could not recognize widget.")
        }

        pickerView.bind(widget)

        return pickerView
    }
}
