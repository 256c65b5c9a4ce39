package com.garviria.renrenex.editor.templatepicker.domain

import template.select.TemplateSearchQuery

/**
 * Filter for search queries that have search criteria
 */
internal object TemplateItemSelectedFilter : (TemplateSearchQuery) -> Boolean {
    /**
     * Drops queries for which hasCriteria() returns false.
     */
    override fun invoke(query: TemplateSearchQuery): Boolean {
        return query.hasCriteria()
    }
}
