package com.garviria.renrenex.content.store.di

import androidx.lifecycle.ViewModel
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.content.store.domain.StoreBundleViewModel
import com.garviria.renrenex.content.store.repository.BackgroundBundleRepository
import com.garviria.renrenex.content.store.repository.StickerBundleRepository

/**
 * Builds a StoreBundleViewModel from both bundle repositories. It requests no network state.
 */
internal class AnalyticsStoreViewModelFactory : Function2<cp.a_2, zo.a_2, ViewModel> {
    override fun invoke(scope: cp.a_2, params: zo.a_2): ViewModel {
        return StoreBundleViewModel(
            stickerBundleRepository = scope.f(StickerBundleRepository::class, null, null),
            backgroundBundleRepository = scope.f(BackgroundBundleRepository::class, null, null),
            eventSender = scope.f(AnalyticsEvents::class, null, null),
        )
    }
}
