/*
 * Registers Koin singletons for sticker and background bundle content and for billing. A qualified
 * StickerBundleService feeds ContentStoreRepositoryImpl, which also serves as
 * BackgroundBundleRepository. StickerBundleRepositoryImpl answers for BundleRepository, and
 * BundleProductRepository builds billing on top of these. Each Retrofit argument uses the
 * ApiClients.contentRetrofit qualifier, so that named instance must be bound in a loaded module.
 */
package com.garviria.renrenex.di

import com.garviria.renrenex.content.store.repository.BackgroundBundleRepository
import com.garviria.renrenex.content.store.repository.BillingRepository
import com.garviria.renrenex.content.store.repository.BundleRepository
import com.garviria.renrenex.content.store.repository.ContentStoreRepositoryImpl
import com.garviria.renrenex.content.store.repository.BundleProductRepository
import com.garviria.renrenex.content.store.repository.StickerBundleRepositoryImpl
import com.garviria.renrenex.content.store.repository.StickerBundleService
import com.garviria.util.config.ConfigPrefs
import com.garviria.util.file.FileStore
import com.garviria.util.file.StorageScope
import network.ApiClients
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val stickerRepositoryModule = module {
  // Because this service is registered under a qualifier, only
  // get(SchedulerNames.backgroundBundleService) reaches it, as ContentStoreRepositoryImpl does
  // below.
  single(SchedulerNames.backgroundBundleService) {
    // The lazy wrapper delays the FileStore lookup and the directory resolution until first use,
    // rather than running them when the singleton is built.
    StickerBundleService(lazy { get<FileStore>().getScopeDirectory(StorageScope.BundleBackground) }
      , ConfigPrefs.get(androidContext()))
  }
  // This bean is bound by its concrete type, which is what the BackgroundBundleRepository binding
  // below resolves.
  single {
    ContentStoreRepositoryImpl(
      bundleService = get(SchedulerNames.backgroundBundleService),
      contentStoreRepository = get(),
      purchaseRepository = get(),
      searchBundleCache = get(),
      userIapRepository = get(),
      phoneStatusRepository = get(),
      inAppPurchasableFilter = get(),
      iLogEvent = get(),
      bundleLoader = get(),
      contentApiRetrofit = get(ApiClients.contentRetrofit)
    )
  }
  single<BackgroundBundleRepository> {
    // The interface is given the same singleton, so both types share one instance and its state.
    get<ContentStoreRepositoryImpl>()
  }
  // Only the interface type is bound here, so a request for StickerBundleRepositoryImpl by class
  // would not find this instance.
  single<BundleRepository> {
    StickerBundleRepositoryImpl(
      context = androidContext(),
      eventLogger = get(),
      recentStickerBundleManager = get(),
      bundleService = get(),
      purchaseRepository = get(),
      contentStoreRepository = get(),
      searchBundleCache = get(),
      inAppPurchasableFilter = get(),
      bundleLoader = get(),
      userIapRepository = get(),
      contentApiRetrofit = get(ApiClients.contentRetrofit)
    )
  }
  single<BillingRepository> {
    BundleProductRepository(
      stickerBundleRepository = get(),
      backgroundBundleRepository = get(),
      pcIabHelper = get(),
      retrofit = get(ApiClients.contentRetrofit)
    )
  }
}
