/*
 * Builds the manage-bundles list as Epoxy rows, one sticker or background row per bundle, each
 * marked built-in and selected. setData keeps a copy of the bundle collection so that
 * updateSelectedList can later rebuild the same rows with only the selection changed. Selection is
 * matched by title, not by object identity, and each row forwards its toggle to the shared
 * BundleSelectionListener.
 */
package com.garviria.renrenex.content.store.view.list.myitembundle

import com.airbnb.epoxy.Typed2EpoxyController
import app.store.BundleUiModel
import com.garviria.renrenex.bundle.model.BundleType
import com.garviria.renrenex.content.store.view.list.backgroundbundle.BackgroundManagedModel
import com.garviria.renrenex.content.store.view.list.stickerbundle.StickerManagedModel
import com.garviria.renrenex.image.elrodor.ResourcerManager

class ManageBundleViewController(
    private val resourcerManager: ResourcerManager,
    private val listener: BundleSelectionListener,
    private val builtInProductIds: List<String>,
) : Typed2EpoxyController<Collection<BundleUiModel>, List<BundleUiModel>>() {

    private var items: MutableList<BundleUiModel> = mutableListOf()

    init {
        // With duplicate filtering on, a later bundle whose title repeats an earlier key is
        // dropped instead of failing the build.
        setFilterDuplicates(true)
    }

    override fun buildModels(bundles: Collection<BundleUiModel>, selectedList: List<BundleUiModel>) {
        bundles.forEach {
            val isBuiltIn = builtInProductIds.contains(it.title)
            // Types other than Sticker and Background match no branch and produce no row.
            when {
                // This check comes first, so the recent bundle is skipped whatever its type.
                it.title == "com.garviria.renrenex.recent" -> {
                    // The recent bundle is not listed
                }
                it.bundleInfo == BundleType.Sticker -> {
                    StickerManagedModel()
                        .key(it.title)
                        .setBundleUIModel(it)
                        .setListener(listener)
                        .setBuiltIn(isBuiltIn)
                        .setSelected2(selectedList.any { item -> item.title == it.title })
                        .setResourcerManager(resourcerManager)
                        .addTo(this)
                }
                it.bundleInfo == BundleType.Background -> {
                    BackgroundManagedModel()
                        .key(it.title)
                        .setBundleUIModel(it)
                        .setListener(listener)
                        .setBuiltIn(isBuiltIn)
                        .setSelected(selectedList.any { item -> item.title == it.title })
                        .setResourcerManager(resourcerManager)
                        .addTo(this)
                }
            }
        }
    }

    override fun setData(bundles: Collection<BundleUiModel>, selectedList: List<BundleUiModel>) {
        // Kept so updateSelectedList can rebuild; before any setData call it is empty and
        // updateSelectedList builds nothing.
        this.items = bundles.toMutableList()
        super.setData(bundles, selectedList)
    }

    fun updateSelectedList(selectedList: List<BundleUiModel>){
        super.setData(this.items, selectedList)
    }
}
