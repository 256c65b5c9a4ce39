/*
 * Pairs one category's user templates with the ID of the current template.
 */
package com.garviria.renrenex.ui.template.preview

import app.templates.SingleCategoryUserTemplates

internal data class CrossActivityTemplatePreviewViewModel(
    val singleCategoryTemplates: SingleCategoryUserTemplates,
    val currentTemplateId: String,
)
