/*
 * Keeps a selection only if its templateId has a non-whitespace character, so "" or "  " gives
 * false.
 */
package com.garviria.renrenex.editor.templatepicker.domain

import template.select.TemplateSelection

/**
 * Predicate for filtering non-blank template IDs
 */
internal object NotBlankTextFilter : (TemplateSelection) -> Boolean {
    override fun invoke(selection: TemplateSelection): Boolean {
        return selection.templateId.isNotBlank()
    }
}
