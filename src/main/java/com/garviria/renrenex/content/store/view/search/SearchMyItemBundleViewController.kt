/*
 * Builds the list for searching the user's own bundles from a SearchMyItemViewControllerData. An
 * empty bundle list yields only a no-result row with the search text, even when that text is
 * empty. Otherwise each bundle becomes a sticker or background model. Unlike the store search
 * controller, keys are the bare title, so two bundles with the same title collide under duplicate
 * filtering. Other bundle types are skipped.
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

class SearchMyItemBundleViewController(
    private val resourcerManager: ResourcerManager,
    private val stickerBundleItemListener: OnModelClickListener<StickerBundleModel, StickerBundleItemHolder>?,
    private val backgroundBundleItemListener: OnModelClickListener<BackgroundBundleItem, BundleHolder>?,
) : com.airbnb.epoxy.TypedEpoxyController<SearchMyItemViewControllerData>() {

    init {
        setFilterDuplicates(true)
    }

    override fun buildModels(data: SearchMyItemViewControllerData) {
        val searchText = data.searchText
        val bundles = data.bundles

        if (bundles.isEmpty()) {
            NoSearchResultViewModel()
                .setKey("no-search-result")
                .setKeyword(searchText)
                .addTo(this)
        }

        if (bundles.isNotEmpty()) {
            bundles.forEach {
                // The source is SOURCE_SEARCH only when there is search text. An empty query gets
                // the other fixed source string.
                addBundleItem(it, source = if (searchText.isNotEmpty()) SOURCE_SEARCH else "TODO")
            }
        }
    }

    private fun addBundleItem(bundle: BundleUiModel, source: String) {
        when (bundle.bundleInfo) {
            BundleType.Sticker -> {
                StickerBundleModel()
                    .key(bundle.title)
                    .setSource(source)
                    .setBundleUIModel(bundle)
                    .setResourcerManager(resourcerManager)
                    .setListener(stickerBundleItemListener)
                    .addTo(this)
            }
            BundleType.Background -> {
                BackgroundBundleItem()
                    .key(bundle.title)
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
        const val SOURCE_SEARCH = "search"
    }
}
