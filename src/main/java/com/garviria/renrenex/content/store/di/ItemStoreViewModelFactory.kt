/*
 * Builds a BundleSelectionViewModel from the background and sticker bundle repositories, resolved
 * from the given Koin scope with no qualifier and no lookup parameters.
 */
package com.garviria.renrenex.content.store.di

import androidx.lifecycle.ViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.eltanix.BundleSelectionViewModel
import com.garviria.renrenex.content.store.repository.BackgroundBundleRepository
import com.garviria.renrenex.content.store.repository.StickerBundleRepository

internal class ItemStoreViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel {
        // Each repository is bound by a named argument, so the order here need not follow the
        // constructor's order.
        return BundleSelectionViewModel(
            backgroundRepository = scope.get(BackgroundBundleRepository::class, null, null),
            stickerRepository = scope.get(StickerBundleRepository::class, null, null),
        )
    }
}
