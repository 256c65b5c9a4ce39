/*
 * Wraps each template model together with the pair's shared flag into a UI model, keeping the list
 * order; an empty list maps to an empty list.
 */
package com.garviria.renrenex.home.startpage

import app.templates.TemplateUiModel
import com.garviria.renrenex.api.model.TemplateModel

internal object TemplateListMapper : (
    (Pair<List<TemplateModel>, Boolean>)
) -> List<TemplateUiModel> {
    override fun invoke(pair: Pair<List<TemplateModel>, Boolean>): List<TemplateUiModel> {
        return pair.first.map { TemplateUiModel(it, pair.second) }
    }
}
