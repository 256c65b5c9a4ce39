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
    override fun invoke(p1: Scope, p2: ParametersHolder): ViewModel {
        // All five dependencies are resolved from the calling scope when the view model is
        // created, and parameters are ignored. The declared return type is plain ViewModel.
        return BundleRestoreViewModel(
            backgroundBundleRepository = p1.get<BackgroundBundleRepository>(),
            stickerBundleRepository = p1.get<BundleRepository>(),
            bundleRestoreRepository = p1.get<BillingRepository>(),
            phoneStatusRepository = p1.get<NetworkState>(),
            userSetting = p1.get<AdderMenuPrefs>()
        )
    }
}
