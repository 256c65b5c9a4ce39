/*
 * Exposes the recent sticker bundle as a LiveData of StoreBundle, converting it with a Sticker
 * product type each time the manager notifies the listener.
 */
package com.garviria.renrenex.content.store.repository

import androidx.lifecycle.MutableLiveData
import com.garviria.renrenex.bundle.model.BundleType
import app.store.StoreBundle

internal class RecentStickerBundleLiveData(
    private val recentStickerBundleManager: RecentStickerBundleManager
) : MutableLiveData<StoreBundle?>() {

    private val bundleListener = RecentStickerBundleManager.Listener {
        value = recentStickerBundleManager.recentStickersBundle.toStoreBundle(
            targetProductType = BundleType.Sticker
        )
    }

    /**
     * Updates arrive only between onActive and onInactive, while the listener is registered.
     */
    override fun onActive() {
        recentStickerBundleManager.addListener(bundleListener)
    }

    override fun onInactive() {
        recentStickerBundleManager.removeListener(bundleListener)
    }
}
