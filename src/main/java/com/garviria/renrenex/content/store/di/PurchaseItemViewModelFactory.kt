/*
 * Builds a BackgroundBundleViewModel from the background bundle repository, NetworkState and
 * PurchaseRepository, each resolved by type from the Koin scope passed in. It mirrors the sticker
 * bundle factory with the background repository in place of the sticker one.
 */
package com.garviria.renrenex.content.store.di

import androidx.lifecycle.ViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.eltanix.BackgroundBundleViewModel
import com.garviria.renrenex.content.store.repository.BackgroundBundleRepository
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import connectivity.NetworkState

internal class PurchaseItemViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel {
        // NetworkState is bound to phoneStatusRepository and PurchaseRepository to
        // userIapRepository.
        return BackgroundBundleViewModel(
            backgroundBundleRepository = scope.get(BackgroundBundleRepository::class, null, null),
            phoneStatusRepository = scope.get(NetworkState::class, null, null),
            userIapRepository = scope.get(PurchaseRepository::class, null, null),
        )
    }
}
