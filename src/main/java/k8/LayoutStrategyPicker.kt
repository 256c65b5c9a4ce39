/*
 * Presenter that forwards the decorator and generator pickers' selections into FastModeWidget
 * while running.
 */
package k8

import com.garviria.renrenex.editor.layoutpicker.strategypicker.decorator.DecoratorWidget
import com.garviria.renrenex.editor.layoutpicker.strategypicker.generator.GeneratorPickerWidget
import com.garviria.renrenex.editor.pickers.PickerPresenter
import com.garviria.renrenex.editor.protocol.StateProvider
import com.garviria.util.rxutil.subscribeUntil

class LayoutStrategyPicker(
    pickerContainer: StateProvider,
    private val widget: FastModeWidget,
    private val generatorPickerWidget: GeneratorPickerWidget,
    private val decoratorPickerWidget: DecoratorWidget
) : PickerPresenter(pickerContainer, widget) {

    private fun bindWidgets() {
        // Both subscriptions are tied to stopSignal(), which stop completes.
        decoratorPickerWidget.selections.subscribeUntil(stopSignal()) { decoratorUiModel ->
            widget.emitDecoratorUiModel(decoratorUiModel)
        }

        generatorPickerWidget.generatorObservable.subscribeUntil(stopSignal()) { generatorUiModel ->
            widget.emitGeneratorUiModel(generatorUiModel)
        }
    }

    override fun start() {
        // Bindings are made before the decorator picker starts, so any selection it emits on
        // starting already has a subscriber.
        bindWidgets()
        decoratorPickerWidget.start()
    }

    override fun stop() {
        super.stop()
        // Only the decorator picker is started here; the generator picker is subscribed to but not
        // started by this class.
        stopSignal().onComplete()
    }
}
