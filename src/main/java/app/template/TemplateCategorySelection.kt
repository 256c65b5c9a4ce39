/*
 * Immutable pairing of a TemplateCategory with a TemplateCategoryEntry, compared by both values.
 */
package app.template

import com.garviria.renrenex.api.model.TemplateCategory

data class TemplateCategorySelection(
    val category: TemplateCategory,
    val entry: TemplateCategoryEntry
)
