package com.garviria.renrenex.ui.template.preview

import app.templates.SingleCategoryUserTemplates

/**
 * What the carousel preview opens on: the templates of one category, centred on one of them. The
 * feed hands it over through ScopedDataHolder.
 */
data class TemplatePreviewParams(
    val singleCategoryTemplates: SingleCategoryUserTemplates,
    val currentTemplateId: String,
)
