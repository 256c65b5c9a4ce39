/*
 * Builds the bundle list for an Epoxy recycler: each bundle becomes a BackgroundBundleItem keyed
 * by its title and wired to the shared ResourcerManager and click listener. A spacer may follow
 * the bundle titled com.garviria.renrenex.recent, and at most one footer, either the loading
 * indicator or the server maintenance notice, ends the list. Callers pass data through setData,
 * which makes Epoxy run buildModels.
 */
package com.garviria.renrenex.content.store.view.list.backgroundbundle

import com.airbnb.epoxy.OnModelClickListener
import com.airbnb.epoxy.SimpleEpoxyModel
import com.airbnb.epoxy.Typed3EpoxyController
import app.epoxy.applyDefaults
import app.layout.LayoutDimens
import app.layout.LayoutIds
import app.store.BundleUiModel
import com.garviria.renrenex.image.elrodor.ResourcerManager
import spacer.SpacingViewModel

class BackgroundBundleViewController(
    private val resourcerManager: ResourcerManager,
    private val listener: OnModelClickListener<BackgroundBundleItem, BundleHolder>
) : Typed3EpoxyController<Collection<BundleUiModel>, Boolean, Boolean>() {
    init {
        // Bundles that share a title get the same model ID, because the title is the key; with
        // filtering on, Epoxy drops the later models that repeat an ID.
        setFilterDuplicates(true)
    }

    /**
     * The when below takes the first case that matches, so the loading indicator wins over the
     * maintenance notice. With isLoadingMore true but no bundles, the notice still shows if it was
     * requested.
     */
    override fun buildModels(
        bundles: Collection<BundleUiModel>,
        isLoadingMore: Boolean,
        showServerMaintenance: Boolean
    ) {
        val lastIndex = bundles.size - 1
        bundles.forEachIndexed { index, bundleUiModel ->
            BackgroundBundleItem()
                .key(bundleUiModel.title)
                .setBundleUIModel(bundleUiModel)
                .setListener(listener)
                .setResourcerManager(resourcerManager)
                .addTo(this)
            // The spacer goes only between items. Example: with three bundles lastIndex is 2, so a
            // recent bundle at index 2 gets no spacer after it.
            if (bundleUiModel.title == "com.garviria.renrenex.recent" &&
                    index != lastIndex) {
                // insert spacing below the recent bundle
                SpacingViewModel()
                    .setKey("recent-bundle-spacing")
                    .setHeightDimenId(LayoutDimens.RECENT_SPACING_HEIGHT_RES)
                    .addTo(this)
            }
        }

        when {
            // show load more indicator
            isLoadingMore && bundles.isNotEmpty() -> SimpleEpoxyModel(LayoutIds.LOADING_MORE).applyDefaults().addTo(this)
            // show server maintenance notice
            showServerMaintenance -> add(SimpleEpoxyModel(LayoutIds.SERVER_MAINTENANCE).applyDefaults())
        }
    }

    /**
     * For callers that never show the loading indicator: isLoadingMore is passed as false, so only
     * the maintenance notice can appear as a footer.
     */
    fun setData(bundles: Collection<BundleUiModel>, showServerMaintenance: Boolean) {
        setData(bundles, false, showServerMaintenance)
    }
}
