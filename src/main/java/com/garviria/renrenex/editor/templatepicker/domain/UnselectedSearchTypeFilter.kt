package com.garviria.renrenex.editor.templatepicker.domain

import com.garviria.renrenex.content.store.domain.search.template.TemplateSearchViewModel
import com.garviria.widget.view.dragbar.DragState

/**
 * Filter for page states that are not shown in the half picker
 */
internal object UnselectedSearchTypeFilter : (Pair<DragState, TemplateSearchViewModel.PageState>) -> Boolean {
    /**
     * The drag state is ignored; only page states whose shouldShowInHalfPicker is false pass.
     */
    override fun invoke(pair: Pair<DragState, TemplateSearchViewModel.PageState>): Boolean {
        return !pair.second.shouldShowInHalfPicker
    }
}
