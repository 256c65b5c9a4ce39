/*
 * Builds a StickerStoreViewModel from five dependencies resolved by type from the Koin scope it is
 * handed. They cover sticker bundles, network state, selection, tags and billing, each taken from
 * its unqualified definition with no lookup parameters.
 */
package com.garviria.renrenex.content.store.di

import androidx.lifecycle.ViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import com.garviria.renrenex.content.store.domain.StickerStoreViewModel
import com.garviria.renrenex.content.store.repository.BillingRepository
import com.garviria.renrenex.content.store.repository.SelectionRepository
import com.garviria.renrenex.content.store.repository.StickerBundleRepository
import com.garviria.renrenex.content.store.repository.TagBundleRepository
import connectivity.NetworkState

internal class ContentStoreViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel {
        // Argument names and resolved types differ here: the NetworkState instance fills
        // phoneStatusRepository and BillingRepository fills bundleRestoreRepository. A change to a
        // constructor parameter's type must be matched by the class passed here.
        return StickerStoreViewModel(
            stickerBundleRepository = scope.get(StickerBundleRepository::class, null, null),
            phoneStatusRepository = scope.get(NetworkState::class, null, null),
            stickerSelectionRepository = scope.get(SelectionRepository::class, null, null),
            categoryRepository = scope.get(TagBundleRepository::class, null, null),
            bundleRestoreRepository = scope.get(BillingRepository::class, null, null),
        )
    }
}
