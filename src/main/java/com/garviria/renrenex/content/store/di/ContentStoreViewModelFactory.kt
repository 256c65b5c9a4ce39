package com.garviria.renrenex.content.store.di

import androidx.lifecycle.ViewModel
import com.garviria.renrenex.content.store.domain.StickerStoreViewModel
import com.garviria.renrenex.content.store.repository.BillingRepository
import com.garviria.renrenex.content.store.repository.SelectionRepository
import com.garviria.renrenex.content.store.repository.StickerBundleRepository
import com.garviria.renrenex.content.store.repository.TagBundleRepository
import connectivity.NetworkState

/**
 * Builds a StickerStoreViewModel. Each of its five dependencies is requested from scope by class
 * alone, with both other arguments null.
 */
internal class ContentStoreViewModelFactory : Function2<cp.a_2, zo.a_2, ViewModel> {
    override fun invoke(scope: cp.a_2, params: zo.a_2): ViewModel {
        // Each invoke constructs a new instance and never returns a shared one.
        return StickerStoreViewModel(
            stickerBundleRepository = scope.f(StickerBundleRepository::class, null, null),
            networkState = scope.f(NetworkState::class, null, null),
            selectionRepository = scope.f(SelectionRepository::class, null, null),
            tagBundleRepository = scope.f(TagBundleRepository::class, null, null),
            billingRepository = scope.f(BillingRepository::class, null, null),
        )
    }
}
