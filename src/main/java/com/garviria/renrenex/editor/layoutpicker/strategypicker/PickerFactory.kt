/*
 * Declares how the strategy picker obtains its three tab tools. The generator and decorator tools
 * are built from a state provider alone, and the settings tool reuses the widgets those two
 * produced.
 */
package com.garviria.renrenex.editor.layoutpicker.strategypicker

import com.garviria.renrenex.editor.layoutpicker.strategypicker.decorator.DecoratorPicker
import com.garviria.renrenex.editor.layoutpicker.strategypicker.decorator.DecoratorWidget
import com.garviria.renrenex.editor.layoutpicker.strategypicker.generator.GeneratorPickerManipulator
import com.garviria.renrenex.editor.layoutpicker.strategypicker.generator.GeneratorPickerWidget
import com.garviria.renrenex.editor.protocol.StateProvider
import k8.LayoutStrategyPicker

interface PickerFactory {
    fun createGeneratorPicker(pickerContainer: StateProvider): GeneratorPickerManipulator
    fun createDecoratorPicker(pickerContainer: StateProvider): DecoratorPicker

    /**
     * Takes the widgets of already created generator and decorator tools, so callers create those
     * two first.
     */
    fun createSettingsPicker(
        pickerContainer: StateProvider,
        generatorPickerWidget: GeneratorPickerWidget,
        decoratorPickerWidget: DecoratorWidget,
    ): LayoutStrategyPicker
}
