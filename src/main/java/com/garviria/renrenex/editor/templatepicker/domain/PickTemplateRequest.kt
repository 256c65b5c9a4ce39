/*
 * Describes one template lookup with an optional category, search text and two optional filters;
 * toSearchParams passes only the text and the two filters to a TemplateSearchQuery, leaving out
 * the category and isSearch.
 */
package com.garviria.renrenex.editor.templatepicker.domain

import com.garviria.renrenex.api.model.TemplateCategory
import com.garviria.renrenex.content.template.domain.FrameOption
import com.garviria.renrenex.content.template.domain.SizeFilter
import template.select.TemplateSearchQuery

data class PickTemplateRequest(
    val category: TemplateCategory?,
    val isSearch: Boolean,
    val searchTerm: String?,
    val canvasSizeFilter: SizeFilter?,
    val photoNumberFilter: FrameOption?
) {
    fun toSearchParams(): TemplateSearchQuery {
        return TemplateSearchQuery(
            searchTerm = searchTerm,
            size = canvasSizeFilter,
            numberOfPhoto = photoNumberFilter
        )
    }

    fun hasCategory(): Boolean = category != null
    fun hasFilters(): Boolean = canvasSizeFilter != null || photoNumberFilter != null

    /**
     * A request is invalid only when it has no filters, no category, a blank or null search term
     * and isSearch false; EMPTY passes because its isSearch is true, while the same request with
     * isSearch false fails.
     */
    fun isValid(): Boolean = hasFilters() || hasCategory() || !(searchTerm.isNullOrBlank() && !isSearch)

    companion object {
        val EMPTY = PickTemplateRequest(
            category = null,
            isSearch = true,
            searchTerm = null,
            canvasSizeFilter = null,
            photoNumberFilter = null
        )
    }
}
