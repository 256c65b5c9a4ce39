/*
 * Chooses which picker entry edits a given state by the runtime type of its decorator.
 */
package k8

import com.garviria.renrenex.editor.layoutpicker.fastmode.decorator.AlignedDecorator
import com.garviria.renrenex.editor.layoutpicker.fastmode.decorator.AlignmentDecorator
import com.garviria.renrenex.editor.layoutpicker.fastmode.decorator.RandomRotationDecorator
import app.layoutpicker.DecoratorUiModel
import app.layoutpicker.GeneratorUiModel
import he.ItemState

class ItemViewFactoryResolver {

    fun resolveItem(model: ItemState<GeneratorUiModel, DecoratorUiModel>): LayoutItem? {
        val generatorUiModel = model.generatorUiModel
        // Generator-only states, with no decorator model, have no entry and yield null.
        val decoratorUiModel = model.decoratorUiModel ?: return null
        val decorator = decoratorUiModel.decorator

        // AlignedDecorator is checked first; any decorator type not listed also gets AlignItem, so
        // a non-null model always produces an entry.
        return when (decorator) {
            is AlignedDecorator -> BaseLayoutItem.AlignItem(decoratorUiModel)
            is RandomRotationDecorator -> BaseLayoutItem.GroupItem(decoratorUiModel)
            is AlignmentDecorator -> BaseLayoutItem.ScaleItem(decoratorUiModel)
            else -> BaseLayoutItem.AlignItem(decoratorUiModel)
        }
    }
}
