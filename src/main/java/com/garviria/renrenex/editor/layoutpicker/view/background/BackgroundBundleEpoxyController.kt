/*
 * Builds the bundle strip for the background picker. When enableVip is set, a VIP thumbnail comes
 * first, followed by one model per bundle. A bundle is shown as checked when its bundleId equals
 * the selected id. Both arguments arrive through Typed2EpoxyController.setData, which triggers
 * buildModels.
 */
package com.garviria.renrenex.editor.layoutpicker.view.background

import background.BackgroundBundle
import com.airbnb.epoxy.OnModelClickListener
import com.airbnb.epoxy.Typed2EpoxyController
import com.garviria.renrenex.image.elrodor.ResourcerManager
import connectivity.NetworkState

class BackgroundBundleEpoxyController(
    private val backgroundClickedListener: OnModelClickListener<BackgroundBundleViewModel, BackgroundBundleModel.BackgroundBundleHolder>,
    private val vipClickListener: OnModelClickListener<VipThumbnailViewModel, SimpleClickModel.Holder>,
    private val phoneStatusRepository: NetworkState,
    private val resourcerManager: ResourcerManager
) : Typed2EpoxyController<List<BackgroundBundle>, String>() {
    /**
     * Read only inside buildModels, so a change appears only after the next setData call or
     * rebuild.
     */
    var enableVip = false

    init {
        setFilterDuplicates(true)
    }

    override fun buildModels(bundles: List<BackgroundBundle>, selectedBundleId: String) {
        if (enableVip) {
            // The VIP model uses the fixed id 1L, while bundle models use their string bundleId.
            VipThumbnailViewModel()
                .id(1L)
                .setClickListener(vipClickListener)
                .addTo(this)
        }

        for (bundle in bundles) {
            BackgroundBundleViewModel()
                .setStringId(bundle.bundleId)
                .setResourcerManager(resourcerManager)
                .setInternetStatus(phoneStatusRepository.connectivityLiveData)
                .setBundle(bundle)
                .setChecked(selectedBundleId == bundle.bundleId)
                .setClickListener(backgroundClickedListener)
                .addTo(this)
        }
    }
}
