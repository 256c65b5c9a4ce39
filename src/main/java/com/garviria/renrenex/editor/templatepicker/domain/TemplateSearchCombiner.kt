/*
 * Builds a TemplateSearchQuery from the latest typed text, size filter and frame option,
 * unwrapping each optional so that an absent choice becomes null in the query.
 */
package com.garviria.renrenex.editor.templatepicker.domain

import com.garviria.renrenex.content.template.domain.FrameOption
import com.garviria.renrenex.content.template.domain.SizeFilter
import com.garviria.util.rxutil.Opt
import io.reactivex.functions.Function3
import template.select.TemplateSearchQuery

/**
 * Combiner for creating template search query from three streams
 */
internal object TemplateSearchCombiner : Function3<String, Opt<SizeFilter>, Opt<FrameOption>, TemplateSearchQuery> {
    override fun apply(
        typedText: String,
        sizeFilter: Opt<SizeFilter>,
        frameOption: Opt<FrameOption>
    ): TemplateSearchQuery {
        // The frame option goes into numberOfPhoto, and the typed text passes through unchanged
        // even when it is empty.
        return TemplateSearchQuery(
            searchTerm = typedText,
            size = sizeFilter.valueOrNull,
            numberOfPhoto = frameOption.valueOrNull
        )
    }
}
