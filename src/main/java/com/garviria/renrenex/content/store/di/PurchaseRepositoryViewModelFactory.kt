/*
 * Builds a StickerBundleViewModel from StickerBundleRepository, NetworkState and
 * PurchaseRepository, resolved by type from the Koin scope. It is the sticker counterpart of the
 * background bundle factory.
 */
package com.garviria.renrenex.content.store.di

import androidx.lifecycle.ViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.eltanix.StickerBundleViewModel
import com.garviria.renrenex.content.store.repository.StickerBundleRepository
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import connectivity.NetworkState

internal class PurchaseRepositoryViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel {
        // Lookups run left to right in argument order. If any type has no unqualified definition,
        // Koin throws before the ViewModel is constructed.
        return StickerBundleViewModel(
            stickerBundleRepository = scope.get(StickerBundleRepository::class, null, null),
            phoneStatusRepository = scope.get(NetworkState::class, null, null),
            userIapRepository = scope.get(PurchaseRepository::class, null, null),
        )
    }
}
