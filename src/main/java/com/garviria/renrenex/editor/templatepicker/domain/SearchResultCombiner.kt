package com.garviria.renrenex.editor.templatepicker.domain

import app.templates.TemplateUiModel
import com.garviria.renrenex.api.model.TemplateCategory
import com.garviria.renrenex.content.store.domain.search.template.TemplateSearchViewModel
import com.garviria.renrenex.content.store.view.search.template.TemplateSearchControllerData
import io.reactivex.functions.Function7

/**
 * Combiner that merges all search-related streams into a single TemplateSearchControllerData.
 * 
 * This combines 7 streams:
 * 1. Page state
 * 2. Recent search terms
 * 3. Suggestion terms
 * 4. Typed text
 * 5. Search categories
 * 6. Search result templates
 * 7. Related categories
 * 
 * - RecentSearch state merges the last 4 recent terms (in reverse order) + categories
 * - Typing state merges typed term + suggestions (limited to 5 terms) + categories
 * - TemplateSearchResult state merges templates + related categories
 * - All other states just pass through the page state
 */
internal object SearchResultCombiner : Function7<
    TemplateSearchViewModel.PageState, 
    List<String>, 
    List<String>, 
    String, 
    List<TemplateCategory>, 
    List<TemplateUiModel>, 
    List<TemplateCategory>, 
    TemplateSearchControllerData
> {
    // Each call receives the latest value of all seven streams, but each state reads only the ones
    // it needs and ignores the rest.
    override fun apply(
        pageState: TemplateSearchViewModel.PageState,
        recentSearchTerms: List<String>,
        suggestionTerms: List<String>,
        typedText: String,
        searchCategories: List<TemplateCategory>,
        searchResults: List<TemplateUiModel>,
        relatedCategories: List<TemplateCategory>
    ): TemplateSearchControllerData {
        return when (pageState) {
            TemplateSearchViewModel.PageState.EMPTY_INPUT -> {
                // Terms [a,b,c,d,e] become [e,d,c,b]; with fewer than four terms, all are kept and
                // reversed.
                TemplateSearchControllerData.forRecentSearches(
                    recentSearchTerms = recentSearchTerms.takeLast(4).reversed(),
                    categoryList = searchCategories
                )
            }
            
            TemplateSearchViewModel.PageState.TYPING -> {
                // The typed text goes first, then suggestions, capped at five: typing x with
                // [a,b,c,d,e] gives [x,a,b,c,d]. Adding to a copy leaves the suggestion list
                // unchanged.
                TemplateSearchControllerData.forTyping(
                    searchSuggestionTerms = suggestionTerms
                        .toMutableList()
                        .also { it.add(0, typedText) }
                        .take(5),
                    categoryList = searchCategories
                )
            }
            
            TemplateSearchViewModel.PageState.SEARCH_RESULT -> {
                // This state uses related categories, not the search categories the other two
                // states use.
                TemplateSearchControllerData.forTemplateResults(
                    templateSearchResult = searchResults,
                    relatedCategories = relatedCategories
                )
            }
            
            // All other states; a null state throws
            else -> TemplateSearchControllerData.forState(pageState!!)
        }
    }
}
