/*
 * Builds the Epoxy list for the store search screen from one SearchViewControllerData snapshot.
 * buildModels appends sections in a fixed order: the search result (or a no-result row), trending
 * categories as search terms, recommended packs under a title, an extra search term, and then
 * suggestions. Bundle rows from both the search and recommended sections go through addBundleItem.
 * It picks a sticker or background model by bundle type and tags it with its source. Every
 * search-term row shares one listener.
 */
package com.garviria.renrenex.content.store.view.search

import app.store.BundleUiModel
import com.airbnb.epoxy.OnModelClickListener
import com.garviria.renrenex.bundle.model.BundleType
import com.garviria.renrenex.content.store.view.list.backgroundbundle.BackgroundBundleItem
import com.garviria.renrenex.content.store.view.list.backgroundbundle.BundleHolder
import com.garviria.renrenex.content.store.view.list.stickerbundle.StickerBundleItemHolder
import com.garviria.renrenex.content.store.view.list.stickerbundle.StickerBundleModel
import com.garviria.renrenex.image.elrodor.ResourcerManager

class SearchBundleViewController(
    private val resourcerManager: ResourcerManager,
    private val searchTermListener: OnModelClickListener<SearchItemViewModel, SearchTermHolder>,
    private val stickerBundleItemListener: OnModelClickListener<StickerBundleModel, StickerBundleItemHolder>?,
    private val backgroundBundleItemListener: OnModelClickListener<BackgroundBundleItem, BundleHolder>?,
    private val searchResultTitle: String,
    private val recommendedPacksTitle: String
) : com.airbnb.epoxy.TypedEpoxyController<SearchViewControllerData>() {

    init {
        // Epoxy then keeps the first of any models sharing an id and drops the later ones, instead
        // of throwing.
        setFilterDuplicates(true)
    }

    override fun buildModels(data: SearchViewControllerData) {
        val additionalSearchTerm = data.additionalSearchTerm
        val trendings = data.trendings
        val suggestions = data.suggestions
        val recommendedPacks = data.recommendedPacks
        val searchResult = data.searchResult

        // A null searchResult means no search section at all. An empty result list shows only the
        // no-result row carrying the keyword.
        if (searchResult != null) {
            if (searchResult.result.isEmpty()) {
                NoSearchResultViewModel()
                    .setKey("no-search-result")
                    .setKeyword(searchResult.keyword)
                    .addTo(this)
            } else {
                TitleViewModel()
                    .setKey("title-search-results")
                    .setTitle("$searchResultTitle (${searchResult.totalSize})")
                    .addTo(this)

                searchResult.result.forEach { addBundleItem(it, SOURCE_SEARCH) }
            }
        }

        if (trendings.isNotEmpty()) {
            // Each trending category becomes a tappable search term keyed by its name, with source
            // "categories".
            trendings.forEach {
                SearchItemViewModel()
                    .setKey(it.name)
                    .setSource("categories")
                    .setSearchTerm(it.name)
                    .setListener(searchTermListener)
                    .addTo(this)
            }
        }

        if (recommendedPacks.isNotEmpty()) {
            TitleViewModel()
                .setKey("title-recommended-packs")
                .setTitle(recommendedPacksTitle)
                .addTo(this)

            recommendedPacks.forEach { addBundleItem(it, SOURCE_RECOMMEND) }
        }

        // Only a non-empty term gets its own row, keyed by a fixed string with source "search".
        if (additionalSearchTerm.isNotEmpty()) {
            SearchItemViewModel()
                .setKey("additional-search-term")
                .setSource("search")
                .setSearchTerm(additionalSearchTerm)
                .setListener(searchTermListener)
                .addTo(this)
        }

        // Suggestions come last with no heading, each keyed by its own text.
        suggestions.forEach {
            SearchItemViewModel()
                .setKey(it)
                .setSource("suggestion")
                .setSearchTerm(it)
                .setListener(searchTermListener)
                .addTo(this)
        }
    }

    /**
     * Keys combine source and title. Source "search" and title "Cats" give "search_Cats", so the
     * same bundle in search results and recommendations gets two distinct keys.
     */
    private fun addBundleItem(bundle: BundleUiModel, source: String) {
        when (bundle.bundleInfo) {
            BundleType.Sticker -> {
                StickerBundleModel()
                    .key("${source}_${bundle.title}")
                    .setSource(source)
                    .setBundleUIModel(bundle)
                    .setResourcerManager(resourcerManager)
                    .setListener(stickerBundleItemListener)
                    .addTo(this)
            }
            BundleType.Background -> {
                BackgroundBundleItem()
                    .key("${source}_${bundle.title}")
                    .setSource(source)
                    .setBundleUIModel(bundle)
                    .setResourcerManager(resourcerManager)
                    .setListener(backgroundBundleItemListener)
                    .addTo(this)
            }
            else -> Unit
        }
    }

    companion object {
        /**
         * These values are passed to setSource and also prefix the model keys.
         */
        const val SOURCE_SEARCH = "search"
        const val SOURCE_RECOMMEND = "recommend"
    }
}
