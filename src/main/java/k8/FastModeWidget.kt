/*
 * Applies picker results to the collage editor: bindItem routes a generator state to the generator
 * picker and a decorator state to the collage through its processor. Decorator and generator UI
 * models pushed in by LayoutStrategyPicker are held in BehaviorSubjects, which replay the latest
 * value to each new subscriber.
 */
package k8

import com.garviria.renrenex.editor.layoutpicker.fastmode.CollageProcessor
import com.garviria.renrenex.editor.layoutpicker.strategypicker.decorator.DecoratorWidget
import com.garviria.renrenex.editor.layoutpicker.strategypicker.generator.GeneratorPickerWidget
import com.garviria.renrenex.editor.protocol.EditorMessage
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.util.rxutil.subscribeIoObserveMainSingle
import app.layoutpicker.DecoratorUiModel
import app.layoutpicker.GeneratorUiModel
import he.ItemState
import io.reactivex.subjects.BehaviorSubject

class FastModeWidget(
    private val drasaLorWidget: DrasaLorWidget,
    private val generatorPickerWidget: GeneratorPickerWidget,
    private val decoratorPickerWidget: DecoratorWidget
) : EditorMessage {

    private val generatorUiModels: BehaviorSubject<GeneratorUiModel> = BehaviorSubject.create()
    private val decoratorUiModels: BehaviorSubject<DecoratorUiModel> = BehaviorSubject.create()

    override fun start() {}

    override fun stop() {}

    private fun applyDecorator(decorator: CollageProcessor) {
        // The processor prepares the current collage; the Single runs through
        // subscribeIoObserveMainSingle and is subscribed with no result or error handler.
        decorator.prepareCollage(drasaLorWidget.collage)
            .subscribeIoObserveMainSingle()
            .subscribe()
    }

    fun bindItem(item: ItemState<GeneratorUiModel, DecoratorUiModel>) {
        item.bind(
            onGeneratorUpdated = {
                generatorPickerWidget.selectGenerator(it)
            },
            onDecoratorUpdated = {
                applyDecorator(it.decorator)
            }
        )
    }

    /**
     * Hands out the subject itself, not a read-only view, so holders can both observe and push
     * values.
     */
    fun getDecoratorUiModels(): BehaviorSubject<DecoratorUiModel> {
        return this.decoratorUiModels
    }

    fun emitDecoratorUiModel(decoratorUiModel: DecoratorUiModel) {
        decoratorUiModels.onNext(decoratorUiModel)
    }

    fun emitGeneratorUiModel(generatorUiModel: GeneratorUiModel) {
        generatorUiModels.onNext(generatorUiModel)
    }
}
