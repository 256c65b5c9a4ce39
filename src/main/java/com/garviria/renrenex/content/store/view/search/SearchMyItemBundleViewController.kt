package com.garviria.renrenex.content.store.view.search

import app.store.BundleUiModel
import com.airbnb.epoxy.g0_2
import com.garviria.renrenex.bundle.model.BundleType
import com.garviria.renrenex.content.store.view.list.backgroundbundle.BackgroundBundleItem
import com.garviria.renrenex.content.store.view.list.backgroundbundle.BundleHolder
import com.garviria.renrenex.content.store.view.list.stickerbundle.StickerBundleItemHolder
import com.garviria.renrenex.content.store.view.list.stickerbundle.StickerBundleModel
import com.garviria.renrenex.image.elrodor.ResourcerManager

class SearchMyItemBundleViewController(
    private val resourcerManager: ResourcerManager,
    private val stickerBundleItemListener: g0_2<StickerBundleModel, StickerBundleItemHolder>?,
    private val backgroundBundleItemListener: g0_2<BackgroundBundleItem, BundleHolder>?,
) : com.airbnb.epoxy.TypedEpoxyController<SearchMyItemViewControllerData>() {

    init {
        setFilterDuplicates(true)
    }

    override fun buildModels(data: SearchMyItemViewControllerData) {
        val searchText = data.searchText
        val bundles = data.bundles

        // An empty list shows only the no-result row, keyed on searchText even when that text is
        // empty.
        if (bundles.isEmpty()) {
            NoSearchResultViewModel()
                .key("no-search-result")
                .keyword(searchText)
                .addTo(this)
        }

        if (bundles.isNotEmpty()) {
            bundles.forEach {
                // The source is SOURCE_SEARCH only when there is search text.
                addBundleItem(it, source = if (searchText.isNotEmpty()) SOURCE_SEARCH else "TODO")
            }
        }
    }

    private fun addBundleItem(bundle: BundleUiModel, source: String) {
        when (bundle.bundleInfo) {
            BundleType.Sticker -> {
                StickerBundleModel()
                    .itemId(bundle.title)
                    .source(source)
                    .bundleUIModel(bundle)
                    .resourcerManager(resourcerManager)
                    .clickListener(stickerBundleItemListener)
                    .addTo(this)
            }
            BundleType.Background -> {
                BackgroundBundleItem()
                    .itemId(bundle.title)
                    .source(source)
                    .bundleUIModel(bundle)
                    .resourcerManager(resourcerManager)
                    .clickListener(backgroundBundleItemListener)
                    .addTo(this)
            }
            else -> Unit
        }
    }

    companion object {
        const val SOURCE_SEARCH = "search"
    }
}
