package com.garviria.renrenex.content.store.di

import androidx.lifecycle.ViewModel
import app.eltanix.StickerBundleViewModel
import com.garviria.renrenex.content.store.repository.StickerBundleRepository
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import connectivity.NetworkState

/**
 * Builds a StickerBundleViewModel from sticker bundles, network state and purchases. Unlike the
 * category factories, it takes no category id.
 */
internal class PurchaseRepositoryViewModelFactory : Function2<cp.a_2, zo.a_2, ViewModel> {
    override fun invoke(scope: cp.a_2, params: zo.a_2): ViewModel {
        return StickerBundleViewModel(
            bundleRepository = scope.f(StickerBundleRepository::class, null, null),
            networkState = scope.f(NetworkState::class, null, null),
            purchaseRepository = scope.f(PurchaseRepository::class, null, null),
        )
    }
}
