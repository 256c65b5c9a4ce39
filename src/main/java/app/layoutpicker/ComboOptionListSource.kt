/*
 * Builds generator options from the collage generator the factory makes for the config. That
 * generator must be a LayoutOptionSorter or the cast throws, and each read of options calls the
 * factory again.
 */
package app.layoutpicker

import com.garviria.renrenex.editor.layoutpicker.fastmode.CollageConfig
import com.garviria.renrenex.editor.layoutpicker.fastmode.LayoutCollageGenerator
import com.garviria.renrenex.editor.layoutpicker.fastmode.LayoutOptionSorter

class ComboOptionListSource(
    private val factory: LayoutCollageGenerator,
    private val config: CollageConfig
) : OptionListSource {
    override val options: List<GeneratorUiModel>
        get() {
            val comboGenerator = factory.createCollageGenerator(config) as LayoutOptionSorter
            // Only one level of nesting is unwrapped, and generators for which
            // GeneratorUiModel.create returns null are dropped from both lists.
            val nestedOptions = comboGenerator.generators
                .filterIsInstance<LayoutOptionSorter>()
                .map { child ->
                    child.generators.mapNotNull { GeneratorUiModel.create(it) }
                }
                .flatten()
            // Direct generators come first, followed by those of nested combo generators.
            return comboGenerator.generators.mapNotNull { GeneratorUiModel.create(it) } + nestedOptions
        }
}
