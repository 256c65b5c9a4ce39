package com.garviria.renrenex.content.store.di

import androidx.lifecycle.ViewModel
import app.eltanix.BackgroundBundleViewModel
import com.garviria.renrenex.content.store.repository.BackgroundBundleRepository
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import connectivity.NetworkState

/**
 * Builds a BackgroundBundleViewModel with the same three dependencies as the sticker bundle
 * factory, except it uses BackgroundBundleRepository.
 */
internal class PurchaseItemViewModelFactory : Function2<cp.a_2, zo.a_2, ViewModel> {
    override fun invoke(scope: cp.a_2, params: zo.a_2): ViewModel {
        return BackgroundBundleViewModel(
            bundleRepository = scope.f(BackgroundBundleRepository::class, null, null),
            networkState = scope.f(NetworkState::class, null, null),
            purchaseRepository = scope.f(PurchaseRepository::class, null, null),
        )
    }
}
