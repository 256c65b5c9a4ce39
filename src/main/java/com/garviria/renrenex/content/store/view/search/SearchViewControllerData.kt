/*
 * Snapshot rendered by SearchBundleViewController. A null searchResult, empty lists and an empty
 * additionalSearchTerm each leave their section out.
 */
package com.garviria.renrenex.content.store.view.search

import app.store.BundleUiModel
import app.store.Category

data class SearchViewControllerData(
    val additionalSearchTerm: String,
    val trendings: List<Category>,
    val suggestions: List<String>,
    val recommendedPacks: List<BundleUiModel>,
    val searchResult: SearchResult?,
) {
    companion object {
        /**
         * Every field takes its empty value, so buildModels adds no models at all for this state.
         */
        fun createEmpty(): SearchViewControllerData {
            return SearchViewControllerData(
                additionalSearchTerm = "",
                trendings = emptyList(),
                suggestions = emptyList(),
                recommendedPacks = emptyList(),
                searchResult = null,
            )
        }
    }
}
