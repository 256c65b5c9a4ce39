/*
 * Builds a StoreBundleViewModel from three objects looked up by type in the given Koin scope. Its
 * shape, a function of Scope and ParametersHolder returning a ViewModel, matches a Koin definition
 * lambda.
 */
package com.garviria.renrenex.content.store.di

import androidx.lifecycle.ViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.content.store.domain.StoreBundleViewModel
import com.garviria.renrenex.content.store.repository.BackgroundBundleRepository
import com.garviria.renrenex.content.store.repository.StickerBundleRepository

internal class AnalyticsStoreViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel {
        // Each lookup passes null for qualifier and parameters, so only the unqualified definition
        // of each type is used. A missing definition makes the call throw.
        return StoreBundleViewModel(
            stickerBundleRepository = scope.get(StickerBundleRepository::class, null, null),
            backgroundRepository = scope.get(BackgroundBundleRepository::class, null, null),
            eventSender = scope.get(AnalyticsEvents::class, null, null),
        )
    }
}
