package com.garviria.renrenex.di

import com.garviria.renrenex.content.store.di.StickerBundleModule
import com.garviria.renrenex.content.store.repository.BackgroundBundleRepository
import com.garviria.renrenex.content.store.repository.BillingRepository
import com.garviria.renrenex.content.store.repository.BundleRepository
import com.garviria.renrenex.content.store.repository.ContentStoreRepositoryImpl
import com.garviria.renrenex.content.store.repository.BundleProductRepository
import com.garviria.renrenex.content.store.repository.StickerBundleRepository
import com.garviria.renrenex.content.store.repository.StickerBundleRepository2
import com.garviria.util.config.ConfigPrefs
import com.garviria.util.file.FileStore
import com.garviria.util.file.StorageScope
import network.ApiClients
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val stickerRepositoryModule = module {
  // Registered under a qualifier so the content store below receives this instance. The directory
  // lookup stays lazy until first used.
  single(SchedulerNames.backgroundBundleService) {
    StickerBundleRepository2(lazy { get<FileStore>().getScopeDirectory(StorageScope.BundleBackground) }
      , ConfigPrefs.get(androidContext()))
  }
  // Built once. Its bundle source must use the same qualifier as the registration above.
  single {
    ContentStoreRepositoryImpl(
      bundleRepository = get(SchedulerNames.backgroundBundleService),
      purchasableBundleSource = get(),
      iapRepository = get(),
      cache = get(),
      purchaseRepository = get(),
      networkState = get(),
      bundleFilter = get(),
      eventLogger = get(),
      bundleLoader = get(),
      retrofit = get(ApiClients.contentRetrofit)
    )
  }
  // Aliases the content store singleton, so both types resolve to the same instance.
  single<BackgroundBundleRepository> {
    get<ContentStoreRepositoryImpl>()
  }
  // Takes its source from the sticker bundle qualifier, so StickerBundleModule must be loaded
  // alongside this module.
  single<BundleRepository> {
    StickerBundleRepository(
      context = androidContext(),
      eventLogger = get(),
      recentStickerBundleManager = get(),
      bundleRepository = get(StickerBundleModule.stickerBundleServiceQualifier),
      purchasableBundleSource = get(),
      iapRepository = get(),
      cache = get(),
      bundleFilter = get(),
      bundleLoader = get(),
      purchaseRepository = get(),
      retrofit = get(ApiClients.contentRetrofit)
    )
  }
  single<BillingRepository> {
    BundleProductRepository(
      bundleRepository = get(),
      backgroundBundle = get(),
      pcIabHelper = get(),
      retrofit = get(ApiClients.contentRetrofit)
    )
  }
}
