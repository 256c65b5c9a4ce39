package com.garviria.renrenex.content.store.di

import androidx.lifecycle.ViewModel
import app.eltanix.BundleSelectionViewModel
import com.garviria.renrenex.content.store.repository.BackgroundBundleRepository
import com.garviria.renrenex.content.store.repository.StickerBundleRepository

/**
 * Builds a BundleSelectionViewModel from both bundle repositories. It alone takes no network state
 * and no purchase repository.
 */
internal class ItemStoreViewModelFactory : Function2<cp.a_2, zo.a_2, ViewModel> {
    override fun invoke(scope: cp.a_2, params: zo.a_2): ViewModel {
        return BundleSelectionViewModel(
            backgroundBundleRepository = scope.f(BackgroundBundleRepository::class, null, null),
            stickerBundleRepository = scope.f(StickerBundleRepository::class, null, null),
        )
    }
}
