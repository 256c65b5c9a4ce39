package com.garviria.renrenex.content.store.di

import androidx.lifecycle.ViewModel
import com.garviria.renrenex.content.store.domain.BackgroundCategoryViewModel
import com.garviria.renrenex.content.store.repository.BackgroundBundleRepository
import com.garviria.renrenex.content.store.repository.TagBundleRepository
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import connectivity.NetworkState

/**
 * Builds a BackgroundCategoryViewModel backed by background bundles rather than sticker bundles.
 */
internal class PurchaseStringViewModelFactory : Function2<cp.a_2, zo.a_2, ViewModel> {
    override fun invoke(scope: cp.a_2, params: zo.a_2): ViewModel {
        return BackgroundCategoryViewModel(
            categoryId = scope.f(String::class, null, null),
            bundleRepository = scope.f(BackgroundBundleRepository::class, null, null),
            networkState = scope.f(NetworkState::class, null, null),
            tagBundleRepository = scope.f(TagBundleRepository::class, null, null),
            purchaseRepository = scope.f(PurchaseRepository::class, null, null),
        )
    }
}
