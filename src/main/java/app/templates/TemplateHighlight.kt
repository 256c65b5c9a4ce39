/*
 * Copies every template, highlighting those whose id matches and clearing the rest.
 */
package app.templates

fun List<TemplateUiModel>.withHighlight(highlightedTemplateId: String): List<TemplateUiModel> =
    map {
        it.copy(
            isHighlighted = highlightedTemplateId == it.templateModel.id
        )
    }
