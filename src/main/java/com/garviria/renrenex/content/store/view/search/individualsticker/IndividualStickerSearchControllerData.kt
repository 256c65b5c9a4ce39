/*
 * Holds one immutable snapshot of what the individual sticker search screen should show. The
 * constructor is private, so instances come only from the Factory functions. Each function fixes
 * the State and fills only the fields that matter for it, such as categories for empty input or
 * suggestions while typing. Every other field is set to an empty string, an empty list or null.
 */
package com.garviria.renrenex.content.store.view.search.individualsticker

import app.store.BundleUiModel
import app.store.Category
import com.garviria.renrenex.content.store.domain.search.individualsticker.StickerSearchViewModel.State
import com.garviria.renrenex.content.store.view.search.SearchResult

/**
 * Contains all the data that is needed to render the individual sticker search results view.
 */
data class IndividualStickerSearchControllerData private constructor(
    val state: State,
    val additionalSearchTerm: String,
    val trendings: List<Category>,
    val suggestions: List<String>,
    val recommendedPacks: List<BundleUiModel>,
    val stickerPackSearchResult: SearchResult?,
    val individualStickerResult: IndividualStickerResult?
) {
    companion object Factory {
        /**
         * Gives a state with no content, where every list is empty and both results are null.
         */
        fun createEmptyState(state: State) =
            IndividualStickerSearchControllerData(
                state,
                "",
                emptyList(),
                emptyList(),
                emptyList(),
                null,
                null
            )

        /**
         * Used for State.EMPTY_INPUT; it carries the categories as trendings and the recommended
         * packs.
         */
        fun createWithCategories(
            categories: List<Category>,
            recommendedPacks: List<BundleUiModel>
        ) =
            IndividualStickerSearchControllerData(
                State.EMPTY_INPUT,
                "",
                categories,
                emptyList(),
                recommendedPacks,
                null,
                null
            )

        /**
         * Either result may be null, so the renderer must handle a search that returned only
         * packs, only stickers or neither.
         */
        fun createWithSearchResult(
            searchResult: SearchResult?,
            individualStickerResult: IndividualStickerResult?,
            recommendedPacks: List<BundleUiModel>
        ) =
            IndividualStickerSearchControllerData(
                State.SEARCH_RESULT,
                "",
                emptyList(),
                emptyList(),
                recommendedPacks,
                searchResult,
                individualStickerResult
            )

        /**
         * This is the only factory that keeps additionalSearchTerm; all the others set it to an
         * empty string.
         */
        fun createTyping(
            suggestedSearchTerms: List<String>,
            additionalSearchTerm: String
        ) =
            IndividualStickerSearchControllerData(
                State.TYPING,
                additionalSearchTerm,
                emptyList(),
                suggestedSearchTerms,
                emptyList(),
                null,
                null
            )
    }

    /**
     * Returns an empty list for the empty and typing states, because those factories pass no
     * packs.
     */
    fun getRecommendedPackList() = recommendedPacks

    /**
     * Returns null in every state except SEARCH_RESULT, and can also be null there.
     */
    fun getPackSearchResult() = stickerPackSearchResult
}
