package com.garviria.renrenex.content.store.di

import androidx.lifecycle.ViewModel
import com.garviria.renrenex.content.store.domain.StickerCategoryViewModel
import com.garviria.renrenex.content.store.repository.StickerBundleRepository
import com.garviria.renrenex.content.store.repository.TagBundleRepository
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import connectivity.NetworkState

/**
 * Builds a StickerCategoryViewModel. It has the same shape as the background category factory, but
 * uses StickerBundleRepository.
 */
internal class PurchaseStoreViewModelFactory : Function2<cp.a_2, zo.a_2, ViewModel> {
    override fun invoke(scope: cp.a_2, params: zo.a_2): ViewModel {
        return StickerCategoryViewModel(
            categoryId = scope.f(String::class, null, null),
            bundleRepository = scope.f(StickerBundleRepository::class, null, null),
            networkState = scope.f(NetworkState::class, null, null),
            tagBundleRepository = scope.f(TagBundleRepository::class, null, null),
            purchaseRepository = scope.f(PurchaseRepository::class, null, null),
        )
    }
}
