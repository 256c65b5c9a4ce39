/*
 * Supplies a list of generator UI models to offer as layout options.
 */
package app.layoutpicker

interface OptionListSource {
    val options: List<GeneratorUiModel>
}
