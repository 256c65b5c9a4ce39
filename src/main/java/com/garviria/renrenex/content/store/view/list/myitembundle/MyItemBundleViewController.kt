/*
 * Builds the user's owned-bundle list: one clickable row per sticker or background bundle, a
 * spacer after the recent bundle, and an optional restore row at the end. Clicks go to the
 * listeners given at construction, and the controller keeps no other state.
 */
package com.garviria.renrenex.content.store.view.list.myitembundle

import android.view.View
import com.airbnb.epoxy.Typed2EpoxyController
import com.airbnb.epoxy.OnModelClickListener
import app.store.BundleUiModel
import com.garviria.renrenex.bundle.model.BundleType
import com.garviria.renrenex.content.store.view.list.backgroundbundle.BackgroundBundleItem
import com.garviria.renrenex.content.store.view.list.backgroundbundle.BundleHolder
import com.garviria.renrenex.content.store.view.list.stickerbundle.RestoreBundleModel
import com.garviria.renrenex.content.store.view.list.stickerbundle.StickerBundleItemHolder
import com.garviria.renrenex.content.store.view.list.stickerbundle.StickerBundleModel
import com.garviria.renrenex.image.elrodor.ResourcerManager
import spacer.SpacingViewModel
import resources.SpacingDimens

class MyItemBundleViewController(
    private val resourcerManager: ResourcerManager,
    private val stickerListener: OnModelClickListener<StickerBundleModel, StickerBundleItemHolder>,
    private val backgroundListener: OnModelClickListener<BackgroundBundleItem, BundleHolder>,
    private val restoreItemListener: View.OnClickListener? = null
) : Typed2EpoxyController<Collection<BundleUiModel>, Boolean>() {

    init {
        // Keys are bundle titles, so repeated titles, and a second recent spacer, are dropped
        // rather than failing the build.
        setFilterDuplicates(true)
    }

    override fun buildModels(bundles: Collection<BundleUiModel>, isLoadingMore: Boolean) {
        bundles.forEach {
            when (it.bundleInfo) {
                BundleType.Sticker ->
                    StickerBundleModel()
                        .key(it.title)
                        .setBundleUIModel(it)
                        .setListener(stickerListener)
                        .setResourcerManager(resourcerManager)
                        .addTo(this)
                BundleType.Background ->
                    BackgroundBundleItem()
                        .key(it.title)
                        .setBundleUIModel(it)
                        .setListener(backgroundListener)
                        .setResourcerManager(resourcerManager)
                        .addTo(this)
                else -> {
                }
            }
            // Unlike the manage list, the recent bundle is shown here; the spacer follows it by
            // title alone, so it is added even when the bundle's type produced no row.
            if (it.title == "com.garviria.renrenex.recent") {
                addSpace("recent-bundle-spacing")
            }
        }
        // Called after the loop so the restore row comes last.
        addRestore()
    }

    private fun addRestore() {
        // With no restore listener, no restore row is added.
        restoreItemListener?.also {
            RestoreBundleModel()
                .setClickListener2(it)
                .key("restore")
                .addTo(this)
        }
    }

    private fun addSpace(id: String) {
        SpacingViewModel()
            .setKey(id)
            .setHeightDimenId(SpacingDimens.bundleSpacing)
            .addTo(this)
    }

    /**
     * Passes false as the second value, so callers can pass only the collection.
     */
    fun setData(bundles: Collection<BundleUiModel>) {
        setData(bundles, false)
    }
}
