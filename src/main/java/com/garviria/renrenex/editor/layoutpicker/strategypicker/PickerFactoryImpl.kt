/*
 * Builds the generator, decorator and settings tools for one collage editor widget. The generator
 * tool wraps a widget fed by the injected option list source. The decorator tool wraps a widget
 * whose list source gets the collage id and a preview capture scheduler that is looked up on first
 * use. The settings tool combines the editor widget with the two widgets passed in, so it shares
 * those instances instead of building new ones.
 */
package com.garviria.renrenex.editor.layoutpicker.strategypicker

import android.content.Context
import collage2.CollageIdFormatter
import com.garviria.renrenex.editor.layoutpicker.strategypicker.decorator.DecoratorPicker
import com.garviria.renrenex.editor.layoutpicker.strategypicker.decorator.DecoratorWidget
import com.garviria.renrenex.editor.layoutpicker.strategypicker.generator.GeneratorPickerManipulator
import com.garviria.renrenex.editor.layoutpicker.strategypicker.generator.GeneratorPickerWidget
import com.garviria.renrenex.editor.protocol.CaptureTaskScheduler
import com.garviria.renrenex.editor.protocol.RenderMode
import com.garviria.renrenex.editor.protocol.StateProvider
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.util.ServiceLocator
import k8.FastModeWidget
import k8.LayoutStrategyPicker
import app.layoutpicker.DefaultDecoratorListSource
import app.layoutpicker.OptionListSource

class PickerFactoryImpl(
    context: Context,
    private val drasaLorWidget: DrasaLorWidget,
    private val generatorProvider: OptionListSource
) : PickerFactory {

    private val name = CollageIdFormatter.formatCollageId(drasaLorWidget.collage.id)

    /**
     * Each call builds a fresh widget, so every generator tool gets its own.
     */
    override fun createGeneratorPicker(pickerContainer: StateProvider): GeneratorPickerManipulator {
        val generatorPickerWidget = GeneratorPickerWidget(generatorProvider)
        return GeneratorPickerManipulator(drasaLorWidget, pickerContainer, generatorPickerWidget)
    }

    override fun createDecoratorPicker(pickerContainer: StateProvider): DecoratorPicker {
        val decoratorPickerWidget = DecoratorWidget(
            DefaultDecoratorListSource(
                drasaLorWidget.collage.id,
                captureScheduler
            )
        )
        return DecoratorPicker(drasaLorWidget, pickerContainer, decoratorPickerWidget)
    }

    override fun createSettingsPicker(
        pickerContainer: StateProvider,
        generatorPickerWidget: GeneratorPickerWidget,
        decoratorPickerWidget: DecoratorWidget,
    ): LayoutStrategyPicker {
        // Receives the same widget instances held by the generator and decorator tools, so all
        // three tools work on the same widget objects.
        val settingsWidget = FastModeWidget(
            drasaLorWidget,
            generatorPickerWidget,
            decoratorPickerWidget
        )
        return LayoutStrategyPicker(pickerContainer, settingsWidget, generatorPickerWidget, decoratorPickerWidget)
    }

    /**
     * Looked up only when a decorator tool is first created, keyed by the formatted collage id and
     * the preview render mode. Later calls reuse the same scheduler.
     */
    private val captureSchedulerLazy = lazy {
        ServiceLocator[CaptureTaskScheduler::class.java,
            CollageIdFormatter.formatCollageId(drasaLorWidget.collage.id),
            RenderMode.Preview
        ]
    }

    /**
     * Delegates to the lazy above, so this declaration must stay after it. Placed earlier, the
     * delegate would be read before that property is initialized.
     */
    private val captureScheduler: CaptureTaskScheduler by captureSchedulerLazy
}
