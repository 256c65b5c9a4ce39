/*
 * Holds a template selection together with a collage as one item value.
 */
package template.select

import com.garviria.renrenex.model.collage.Collage

data class TemplateCollageItem(
    val selection: TemplateSelection,
    val collage: Collage
)
