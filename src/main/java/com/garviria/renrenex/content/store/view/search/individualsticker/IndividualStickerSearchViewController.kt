/*
 * Builds the individual-sticker search screen from a data snapshot and picks what to show from the
 * search state. For empty input it shows trending terms and recommended packs. While typing it
 * shows the typed term and suggestions. After a search it shows pack results and sticker results.
 * Each setData call rebuilds every model. Duplicate model IDs are filtered, so keys control both
 * diffing and which repeated item survives. Taps are passed out through the constructor listeners.
 */
package com.garviria.renrenex.content.store.view.search.individualsticker

import app.epoxy.SpaceViewModel
import app.store.BundleUiModel
import app.store.Category
import app.store.StickerItemUIModel
import com.airbnb.epoxy.TypedEpoxyController
import com.airbnb.epoxy.OnModelClickListener
import com.garviria.renrenex.bundle.model.BundleType
import com.garviria.renrenex.content.store.domain.search.individualsticker.StickerSearchViewModel
import com.garviria.renrenex.content.store.view.list.stickerbundle.StickerBundleItemHolder
import com.garviria.renrenex.content.store.view.list.stickerbundle.StickerBundleModel
import com.garviria.renrenex.content.store.view.search.NoSearchResultViewModel
import com.garviria.renrenex.content.store.view.search.SearchItemViewModel
import com.garviria.renrenex.content.store.view.search.SearchResult
import com.garviria.renrenex.content.store.view.search.SearchSectionHeaderViewHolder
import com.garviria.renrenex.content.store.view.search.SearchTermHolder
import com.garviria.renrenex.content.store.view.search.TitleViewModel
import com.garviria.renrenex.image.elrodor.ResourcerManager

class IndividualStickerSearchViewController(
    private val resourcerManager: ResourcerManager,
    private val searchTermListener: OnModelClickListener<SearchItemViewModel, SearchTermHolder>,
    private val stickerBundleItemListener: OnModelClickListener<StickerBundleModel, StickerBundleItemHolder>?,
    private val seeAllListener: OnModelClickListener<TitleViewModel, SearchSectionHeaderViewHolder>,
    private val stickerItemListener: (StickerItemUIModel) -> Unit,
    private val searchResultTitle: String,
    private val recommendedPacksTitle: String,
    private val stickerItemResultTitle: String
) : TypedEpoxyController<IndividualStickerSearchControllerData>() {

    init {
        // With duplicate filtering on, a later model whose ID matches an earlier one in the same
        // build is dropped rather than raising an error. Keys below, such as category names and
        // bundle titles, can repeat.
        setFilterDuplicates(true)
    }

    override fun buildModels(data: IndividualStickerSearchControllerData) {
        val state = data.state
        val additionalSearchTerm = data.additionalSearchTerm
        val trendings = data.trendings
        val suggestions = data.suggestions
        val recommendedPacks = data.recommendedPacks
        val stickerPackSearchResult = data.stickerPackSearchResult
        val individualStickerResult = data.individualStickerResult

        when (state) {
            StickerSearchViewModel.State.EMPTY_INPUT -> {
                showTrendings(trendings)
                showRecommendedPacks(recommendedPacks)
            }
            StickerSearchViewModel.State.TYPING -> {
                // The typed term is added first, so it sits above the suggestions.
                showAdditionalSearchTerm(additionalSearchTerm)
                showSuggestions(suggestions)
            }
            StickerSearchViewModel.State.SEARCH_RESULT -> {
                showSearchResult(
                    stickerPackSearchResult = stickerPackSearchResult,
                    individualStickerResult = individualStickerResult,
                )
            }
            else -> {}
        }
    }

    private fun showTrendings(trendings: List<Category>) {
        if (trendings.isNotEmpty()) {
            // The key is the category name, so two categories with the same name show only once.
            trendings.forEach { category ->
                SearchItemViewModel()
                    .setKey(category.name)
                    .setSource("categories")
                    .setSearchTerm(category.name)
                    .setListener(searchTermListener)
                    .addTo(this)
            }
        }
    }

    private fun showRecommendedPacks(recommendedPacks: List<BundleUiModel>) {
        if (recommendedPacks.isNotEmpty()) {
            // The title appears whenever the list is non-empty, before addBundleItem filters out
            // non-Sticker bundles.
            TitleViewModel()
                .setKey("title-recommended-packs")
                .setTitle(recommendedPacksTitle)
                .setLightTextColor(false)
                .addTo(this)

            recommendedPacks.forEach {
                addBundleItem(it, "recommend")
            }
        }
    }

    private fun showSuggestions(suggestions: List<String>) {
        suggestions.forEach { suggestion ->
            SearchItemViewModel()
                .setKey(suggestion)
                .setSource("suggestion")
                .setSearchTerm(suggestion)
                .setListener(searchTermListener)
                .addTo(this)
        }
    }

    private fun showAdditionalSearchTerm(additionalSearchTerm: String) {
        // An empty typed term adds nothing. The fixed key keeps the row's identity across rebuilds
        // while its text changes.
        if (additionalSearchTerm.isNotEmpty()) {
            SearchItemViewModel()
                .setKey("additional-search-term")
                .setSource("search")
                .setSearchTerm(additionalSearchTerm)
                .setListener(searchTermListener)
                .addTo(this)
        }
    }

    private fun showSearchResult(
        stickerPackSearchResult: SearchResult?,
        individualStickerResult: IndividualStickerResult?
    ) {
        // Both flags treat a null result or a null list the same as an empty list.
        val hasPackResult = stickerPackSearchResult?.result?.isNotEmpty() == true
        val hasStickerResult = individualStickerResult?.result?.isNotEmpty() == true

        if (!hasPackResult && !hasStickerResult) {
            // This row shows when neither list has items. Its keyword comes only from the pack
            // result, so it is null when that result is null.
            NoSearchResultViewModel()
                .setKey("no-search-result")
                .setKeyword(stickerPackSearchResult?.keyword)
                .addTo(this)
        }

        if (stickerPackSearchResult != null && hasPackResult) {
            // Example: with a format of "%s packs" and totalSize 12, the title is "12 packs".
            val title = String.format(searchResultTitle, stickerPackSearchResult.totalSize.toString())

            TitleViewModel()
                .setKey("title-search-results")
                .setTitle(title)
                .setListener(seeAllListener)
                .setLightTextColor(stickerPackSearchResult.totalSize > 3)
                .addTo(this)

            stickerPackSearchResult.result.forEach {
                addBundleItem(it, "search")
            }
        }

        // A spacer of height 16 separates the two sections only when both have items.
        if (hasPackResult && hasStickerResult) {
            SpaceViewModel()
                .setKey("empty")
                .setHeight(16)
                .addTo(this)
        }

        // This section depends only on the result being non-null, so its title shows even when the
        // list is empty, alongside the no-result row.
        if (individualStickerResult != null) {
            val title = String.format(stickerItemResultTitle, individualStickerResult.totalSize.toString())

            TitleViewModel()
                .setKey("title-sticker-results")
                .setTitle(title)
                .setLightTextColor(false)
                .addTo(this)

            // Stickers go in rows of four, so 10 items give rows of 4, 4 and 2.
            individualStickerResult.result.chunked(4).forEach {
                addStickerItems(it)
            }
        }
    }

    private fun addBundleItem(bundle: BundleUiModel, source: String) {
        // Only Sticker bundles are shown; other bundle types are dropped without any model.
        if (bundle.bundleInfo != BundleType.Sticker) {
            return
        }

        // Prefixing the source keeps a pack shown in both sections distinct, as in
        // "recommend_Cats" and "search_Cats". Two packs with the same title in one source share an
        // ID, and the later one is filtered out.
        StickerBundleModel()
            .key("${source}_${bundle.title}")
            .setSource(source)
            .setBundleUIModel(bundle)
            .setResourcerManager(resourcerManager)
            .setListener(stickerBundleItemListener)
            .addTo(this)
    }

    private fun addStickerItems(stickerItems: List<StickerItemUIModel>) {
        // The row key is its sticker IDs joined by commas, such as "5,9,12", so the row counts as
        // new whenever its contents or order change.
        StickerItemViewModel()
            .setKey(stickerItems.joinToString(separator = ",") { it.stickerItem.id.toString() })
            .setResourceManager(resourcerManager)
            .setStickerRows(stickerItems)
            .setOnStickerClick(stickerItemListener)
            .addTo(this)
    }
}
