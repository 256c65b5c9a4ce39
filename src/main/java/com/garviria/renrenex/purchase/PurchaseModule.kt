/*
 * Builds the Koin module for purchases and subscriptions, whose definitions each get their
 * constructor arguments from the container by type through get(). Singletons are created once and
 * shared, and bind or a cast decides which type key resolves them.
 */
package com.garviria.renrenex.purchase

import com.garviria.renrenex.purchase.iap.PCIabHelper
import com.garviria.renrenex.purchase.iap.repository.IabPurchaseRepository
import com.garviria.renrenex.purchase.iap.repository.SubscriptionRepositoryImpl
import com.garviria.renrenex.purchase.iap.repository.PurchaseRepository as IapPurchaseRepository
import com.garviria.renrenex.purchase.iap.repository.SubscriptionRepository as IapSubscriptionRepository
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.renrenex.purchase.repository.SubscriptionRepository
import com.garviria.renrenex.purchase.subscription.SubscriptionViewModel
import com.garviria.util.config.ConfigPrefs
import network.pcRetrofit
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.bind
import org.koin.dsl.module

fun purchaseModule() = module {
    viewModel { SubscriptionViewModel(get(), get(), get()) }

    single { PCIabHelper(get(), get(), get(), get()) }

    // bind also registers this same singleton under the iap PurchaseRepository interface, so
    // requests for that type receive it.
    single { IabPurchaseRepository(get()) } bind IapPurchaseRepository::class

    single { SubscriptionRepositoryImpl(get(), get(), get()) } bind IapSubscriptionRepository::class

    single {
        // The cast sets the lambda's return type, so this definition is registered under
        // PurchaseRepository rather than SubscriptionRepository, and get(pcRetrofit) selects a
        // qualified definition.
        SubscriptionRepository(
            ConfigPrefs.getSharedPreferences(androidContext()),
            ConfigPrefs.getSharedPreferencesForStateCache(androidContext()),
            get(),
            get(pcRetrofit),
            get(),
            get()
        ) as PurchaseRepository
    }
}
