/*
 * Builds a BackgroundCategoryViewModel for one category. The key is taken from the request
 * parameters, and the background bundle, network, tag and purchase repositories are resolved by
 * type from the Koin scope. It matches the sticker category factory except for the bundle
 * repository.
 */
package com.garviria.renrenex.content.store.di

import androidx.lifecycle.ViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import com.garviria.renrenex.content.store.domain.BackgroundCategoryViewModel
import com.garviria.renrenex.content.store.repository.BackgroundBundleRepository
import com.garviria.renrenex.content.store.repository.TagBundleRepository
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import connectivity.NetworkState

internal class PurchaseStringViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel {
        // categoryKey is read first, so a request made without a key value fails before any scope
        // lookup. NetworkState then fills phoneStatusRepository and PurchaseRepository fills
        // userIapRepository.
        return BackgroundCategoryViewModel(
            categoryKey = params.get(),
            backgroundBundleRepository = scope.get(BackgroundBundleRepository::class, null, null),
            phoneStatusRepository = scope.get(NetworkState::class, null, null),
            categoryRepository = scope.get(TagBundleRepository::class, null, null),
            userIapRepository = scope.get(PurchaseRepository::class, null, null),
        )
    }
}
