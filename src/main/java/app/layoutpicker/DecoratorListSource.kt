/*
 * Supplies a list of named collage decorators to offer as choices.
 */
package app.layoutpicker

interface DecoratorListSource {
    val decorators: List<DecoratorUiModel>
}
