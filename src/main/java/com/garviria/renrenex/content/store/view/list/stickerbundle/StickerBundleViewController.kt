/*
 * Builds the sticker store list from the bundle collection plus StickerBundleUiModel flags, in a
 * fixed order: hidden empty-state row, VIP banner, one row per bundle with a spacer after the
 * recent bundle, then loading and maintenance rows. Each optional row appears only when its flag
 * is set.
 */
package com.garviria.renrenex.content.store.view.list.stickerbundle

import android.view.View
import com.airbnb.epoxy.Typed2EpoxyController
import com.airbnb.epoxy.OnModelClickListener
import com.airbnb.epoxy.SimpleEpoxyModel
import app.epoxy.applyDefaults
import app.store.BundleUiModel
import com.garviria.renrenex.image.elrodor.ResourcerManager
import resources.LayoutIds
import resources.SpacingDimens
import spacer.SpacingViewModel
import epoxy.EmptyStateViewModel

class StickerBundleViewController(
    private val resourcerManager: ResourcerManager,
    private val listener: OnModelClickListener<StickerBundleModel, StickerBundleItemHolder>,
    private val vipListener: OnModelClickListener<VipStoreBannerModel, ClickableBundleModel.ClickableBundleHolder>?
) : Typed2EpoxyController<Collection<BundleUiModel>, StickerBundleUiModel>() {

    init {
        setFilterDuplicates(true)
    }

    override fun buildModels(bundles: Collection<BundleUiModel>, uiModel: StickerBundleUiModel) {
        if (uiModel.enableSpace) {
            // The empty-state model is added but set GONE, so it holds a key without being
            // visible.
            EmptyStateViewModel()
                .key("empty")
                .setVisibility(View.GONE)
                .addTo(this)
        }
        if (uiModel.enableVip) {
            VipStoreBannerModel()
                .key("vip-sticker-banner")
                .setClickListener(vipListener)
                .addTo(this)
        }

        // For an empty collection this is -1 and the loop below does not run.
        val lastIndex = bundles.size - 1
        bundles.forEachIndexed { index, t ->
            StickerBundleModel()
                .key(t.title)
                .setBundleUIModel(t)
                .setListener(listener)
                .setResourcerManager(resourcerManager)
                .addTo(this)

            // Add spacing between recent bundle and other bundles
            if (t.title == "com.garviria.renrenex.recent" && index != lastIndex) {
                // With three bundles and recent at index 2, index equals lastIndex, so no spacer
                // trails the list.
                SpacingViewModel()
                    .setKey("recent-bundle-spacing")
                    .setHeightDimenId(SpacingDimens.bundleSpacing)
                    .addTo(this)
            }
        }

        // The loading row is skipped when there are no bundles; the maintenance row below is not.
        if (uiModel.isLoadingMore && bundles.isNotEmpty()) {
            add(SimpleEpoxyModel(LayoutIds.loadingMoreItem).applyDefaults())
        }

        if (uiModel.showServerMaintenance) {
            add(SimpleEpoxyModel(LayoutIds.serverMaintenanceItem).applyDefaults())
        }
    }
}
