/*
 * Takes a template list paired with the current selection, plus an optional category, marks the
 * selected template through withHighlight, and returns that list alongside the category's name as
 * the title.
 */
package com.garviria.renrenex.editor.templatepicker.domain

import app.templates.TemplateUiModel
import app.templates.withHighlight
import com.garviria.renrenex.api.model.TemplateCategory
import com.garviria.util.rxutil.Opt
import template.select.TemplateSelection

/**
 * Mapper for combining template list with title
 */
internal object TemplateListWithTitleMapper : (
    Pair<Pair<List<TemplateUiModel>, TemplateSelection>, Opt<TemplateCategory>?>
) -> Pair<List<TemplateUiModel>, String?> {
    override fun invoke(
        input: Pair<Pair<List<TemplateUiModel>, TemplateSelection>, Opt<TemplateCategory>?>
    ): Pair<List<TemplateUiModel>, String?> {
        val (templateSelectionPair, categoryOptional) = input
        val (templates, selection) = templateSelectionPair
        
        val updatedTemplates = templates.withHighlight(selection.templateId)
        // A null outer Opt and an empty Opt both give a null title.
        val categoryTitle = categoryOptional?.valueOrNull?.name
        
        return Pair(updatedTemplates, categoryTitle)
    }
}
