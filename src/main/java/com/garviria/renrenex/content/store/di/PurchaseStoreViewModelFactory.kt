/*
 * Builds a StickerCategoryViewModel for one category. The key comes from the parameters supplied
 * when the ViewModel is requested, and the sticker bundle, network, tag and purchase repositories
 * come from the Koin scope. Callers must therefore pass the key with the request.
 */
package com.garviria.renrenex.content.store.di

import androidx.lifecycle.ViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import com.garviria.renrenex.content.store.domain.StickerCategoryViewModel
import com.garviria.renrenex.content.store.repository.StickerBundleRepository
import com.garviria.renrenex.content.store.repository.TagBundleRepository
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import connectivity.NetworkState

internal class PurchaseStoreViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel {
        // params.get() infers the wanted type from categoryKey. If the caller passed no matching
        // value, resolution fails before any repository is looked up.
        return StickerCategoryViewModel(
            categoryKey = params.get(),
            stickerBundleRepository = scope.get(StickerBundleRepository::class, null, null),
            phoneStatusRepository = scope.get(NetworkState::class, null, null),
            categoryRepository = scope.get(TagBundleRepository::class, null, null),
            userIapRepository = scope.get(PurchaseRepository::class, null, null),
        )
    }
}
