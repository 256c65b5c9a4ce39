/*
 * Immutable snapshot of what the template search screen should show. The constructor is private,
 * so every instance comes from a companion factory. Each factory picks a PageState and fills only
 * the fields that state uses, leaving the rest empty or null. A consumer can then switch on
 * searchPageState and read just the matching lists.
 */
package com.garviria.renrenex.content.store.view.search.template

import com.garviria.renrenex.api.model.TemplateCategory
import com.garviria.renrenex.content.store.domain.search.template.TemplateSearchViewModel.PageState
import app.templates.TemplateUiModel

data class TemplateSearchControllerData private constructor(
    val searchPageState: PageState,
    val recentSearchTerms: List<String>,
    val searchSuggestionTerms: List<String>,
    val categoryList: List<TemplateCategory>,
    val templateSearchResult: List<TemplateUiModel>?,
    val relatedCategories: List<TemplateCategory>?,
    val singleCategoryName: String? = null
) {
    companion object {
        fun forTyping(
            searchSuggestionTerms: List<String>,
            categoryList: List<TemplateCategory>
        ) =
            TemplateSearchControllerData(
                PageState.TYPING,
                emptyList(),
                searchSuggestionTerms,
                categoryList,
                null,
                null
            )

        fun forRecentSearches(
            recentSearchTerms: List<String>,
            categoryList: List<TemplateCategory>
        ) =
            TemplateSearchControllerData(
                PageState.EMPTY_INPUT,
                recentSearchTerms,
                emptyList(),
                categoryList,
                null,
                null
            )

        fun forTemplateResults(
            templateSearchResult: List<TemplateUiModel>?,
            relatedCategories: List<TemplateCategory>?,
            singleCategoryName: String? = null
        ): TemplateSearchControllerData {
            // Passing any singleCategoryName, for example "Birthday", gives
            // SHOW_CATEGORY_FOR_TEMPLATE_PICKER, while omitting it leaves null and gives
            // SEARCH_RESULT.
            val pageState =
                if (singleCategoryName != null) PageState.SHOW_CATEGORY_FOR_TEMPLATE_PICKER else PageState.SEARCH_RESULT
            return TemplateSearchControllerData(
                pageState,
                emptyList(),
                emptyList(),
                emptyList(),
                templateSearchResult,
                relatedCategories,
                singleCategoryName
            )
        }


        /**
         * Unlike the other factories, this sets templateSearchResult to an empty list rather than
         * null, so a null check sees a present but empty result.
         */
        fun forState(stateSearch: PageState) = TemplateSearchControllerData(
            stateSearch,
            emptyList(),
            emptyList(),
            emptyList(),
            emptyList(),
            null
        )
    }
}
