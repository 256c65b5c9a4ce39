package com.garviria.renrenex.editor.templatepicker.domain

import com.garviria.renrenex.api.model.TemplateCategory
import com.garviria.util.rxutil.Opt

/**
 * Extractor for getting the value from category optionals
 */
internal object ResultValueExtractor : (Opt<TemplateCategory>) -> TemplateCategory? {
    /**
     * An empty optional maps to null; otherwise the held category is returned.
     */
    override fun invoke(optional: Opt<TemplateCategory>): TemplateCategory? = optional.valueOrNull
}
