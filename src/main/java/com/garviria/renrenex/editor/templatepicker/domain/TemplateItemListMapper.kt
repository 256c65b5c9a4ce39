/*
 * Wraps each template model in a TemplateUiModel and gives every one the same Boolean from the
 * pair, so three models yield three UI models sharing that flag.
 */
package com.garviria.renrenex.editor.templatepicker.domain

import app.templates.TemplateUiModel
import com.garviria.renrenex.api.model.TemplateModel

/**
 * Mapper for converting template models to UI models
 */
internal object TemplateItemListMapper : (Pair<List<TemplateModel>, Boolean>) -> List<TemplateUiModel> {
    override fun invoke(templatesWithRecommend: Pair<List<TemplateModel>, Boolean>): List<TemplateUiModel> {
        // Order is kept, and an empty list maps to an empty list.
        return templatesWithRecommend.first.map { model ->
            TemplateUiModel(model, templatesWithRecommend.second)
        }
    }
}
