/*
 * Creates BundleRestoreViewModel from five scope lookups and returns it typed only as ViewModel;
 * the parameters are unused.
 */
package com.garviria.renrenex.content.store.di

import androidx.lifecycle.ViewModel
import com.garviria.renrenex.content.store.domain.BundleRestoreViewModel
import com.garviria.renrenex.content.store.repository.BackgroundBundleRepository
import com.garviria.renrenex.content.store.repository.BillingRepository
import com.garviria.renrenex.content.store.repository.BundleRepository
import com.garviria.util.config.AdderMenuPrefs
import connectivity.NetworkState
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ConfigViewModelDefinition : (Scope, ParametersHolder) -> ViewModel {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ViewModel {
        // Argument names differ from the resolved types: bundleRestoreRepository receives the
        // BillingRepository, phoneStatusRepository the NetworkState and userSetting the
        // AdderMenuPrefs, so match by type when editing this call.
        return BundleRestoreViewModel(
            backgroundBundleRepository = scope.get<BackgroundBundleRepository>(),
            stickerBundleRepository = scope.get<BundleRepository>(),
            bundleRestoreRepository = scope.get<BillingRepository>(),
            phoneStatusRepository = scope.get<NetworkState>(),
            userSetting = scope.get<AdderMenuPrefs>()
        )
    }
}
