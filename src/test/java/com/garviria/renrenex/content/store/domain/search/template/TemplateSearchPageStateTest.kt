package com.garviria.renrenex.content.store.domain.search.template

import com.garviria.renrenex.content.store.domain.search.template.TemplateSearchViewModel.PageState
import com.garviria.renrenex.content.store.domain.search.template.TemplateSearchViewModel.SearchAction
import com.garviria.renrenex.content.template.domain.SizeFilter
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The search page's state rules (TemplateSearchViewModel.resolveState), in their order: back from a
 * category restores the saved page; a cleared term shows the empty input; a running search shows
 * loading; results show only once the field has lost focus; a filter alone with no result yet is
 * the empty input.
 */
class TemplateSearchPageStateTest {
    private fun state(
        action: SearchAction, term: String?, size: SizeFilter?, saved: PageState?,
        searching: Boolean, hasResult: Boolean, focused: Boolean,
    ) = TemplateSearchViewModel.resolveState(action, term, size, null, saved, searching, hasResult, focused)

    @Test
    fun pageStateRules() {
        assertEquals(PageState.SEARCH_RESULT to true,
            state(SearchAction.NavigateCategory, "", null, PageState.SEARCH_RESULT, false, false, false))
        assertEquals(PageState.EMPTY_INPUT to false,
            state(SearchAction.ClearSearchTerm, "cat", null, null, true, true, false))
        assertEquals(PageState.SEARCHING to false,
            state(SearchAction.ApplySearch, "cat", null, null, true, true, false))
        assertEquals(PageState.TYPING to false,
            state(SearchAction.Typing, "cat", null, null, false, true, true))
        assertEquals(PageState.SEARCH_RESULT to false,
            state(SearchAction.ApplySearch, "cat", null, null, false, true, false))
        assertEquals(PageState.EMPTY_INPUT to false,
            state(SearchAction.ApplyFilter, "", SizeFilter.values()[0], null, false, false, false))
    }
}
