/*
 * Wires the sticker and background content store into Koin: storage- and preference-backed
 * services, repositories, a small search cache, the app-wide search state and the store's view
 * models. Repositories and services are singletons created on first request, so every view model
 * shares the same instances. View models that take caller values read them from the parameters
 * passed at injection, destructured by position, so callers must pass them in the declared order
 * and with matching types. Search results flow from the content Retrofit client through
 * BundleSearchRepository, which keeps up to two recent result lists in the shared LruCache before
 * handing them to StickerSearchViewModel.
 */
package com.garviria.renrenex.content.store.di

import android.os.Bundle
import android.util.LruCache
import app.search.BundleSearchState
import app.search.SearchStateContract
import app.store.StoreBundle
import app.eltanix.BackgroundBundleViewModel
import app.eltanix.BundleSelectionViewModel
import app.eltanix.StickerBundleViewModel
import app.eltanix.StoreBundleViewModel
import com.garviria.renrenex.content.store.domain.StickerStoreViewModel
import com.garviria.renrenex.content.store.domain.StickerCategoryViewModel
import com.garviria.renrenex.content.store.domain.BackgroundCategoryViewModel
import com.garviria.renrenex.content.store.domain.StoreBundleViewModel as StoreBundleViewModel2
import com.garviria.renrenex.content.store.repository.PurchasableBundleSource
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.content.store.domain.BundleFilter
import com.garviria.renrenex.content.store.domain.BundleListScope
import com.garviria.renrenex.content.store.domain.BundleRestoreViewModel
import com.garviria.renrenex.content.store.domain.PreviewStateViewModel
import com.garviria.renrenex.content.store.domain.StoreViewModel
import com.garviria.renrenex.content.store.domain.preview.BundlePreviewViewModel
import com.garviria.renrenex.content.store.domain.preview.MyItemsPreviewViewModel
import com.garviria.renrenex.content.store.domain.preview.StickerBundlePreviewViewModel
import com.garviria.renrenex.content.store.domain.search.SearchTermRepository
import com.garviria.renrenex.content.store.domain.search.individualsticker.IndividualStickerViewModel
import com.garviria.renrenex.content.store.domain.search.individualsticker.StickerSearchViewModel
import com.garviria.renrenex.content.store.repository.BackgroundBundleRepository
import com.garviria.renrenex.content.store.repository.BundleRepository
import com.garviria.renrenex.content.store.repository.BundleSearchRepository
import com.garviria.renrenex.content.store.repository.RecentStickerBundleManager
import com.garviria.renrenex.content.store.repository.SearchCacheKey
import com.garviria.renrenex.content.store.repository.SearchRepository
import com.garviria.renrenex.content.store.repository.SelectionRepository
import com.garviria.renrenex.content.store.repository.StickerBundleService
import com.garviria.renrenex.content.store.repository.TagBundleRepository
import com.garviria.renrenex.purchase.iap.repository.PurchaseRepository as IapRepository
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.util.config.ConfigPrefs
import com.garviria.util.file.FileStore
import com.garviria.util.file.StorageScope
import com.google.gson.Gson
import com.garviria.renrenex.content.store.view.ContentStoreIntents
import com.garviria.renrenex.content.store.view.search.ContentSearchActivity
import com.garviria.renrenex.content.store.view.search.individualsticker.StickerSearchActivity
import connectivity.NetworkState
import editor.launcher.EditorIntentFactory
import logging.EventLogger
import network.ApiClients
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.androidx.viewmodel.dsl.viewModelOf
import org.koin.core.module.dsl.bind
import org.koin.core.qualifier.named
import org.koin.dsl.module
import resources.CtaStrings
import retrofit2.Retrofit
import viewmodel.ExportViewModel

/**
 * A Koin qualifier built from the string name, for telling apart definitions of the same type.
 */
val stickerBundleServiceQualifier = named("StickerBundleService")

val stickerBundleModule = module {
    // androidContext() needs Koin started with an Android context, otherwise resolving this
    // singleton throws; the preferences are read when the service is built, unlike the directory.
    single {
        // The bundle root directory is only looked up on first access.
        StickerBundleService(
            lazy { get<FileStore>().getScopeDirectory(StorageScope.BundleRoot) },
            ConfigPrefs.getPrefs(androidContext())
        )
    }

    // Callers pass three Booleans with parametersOf in this order; swapping two of them still
    // type-checks, so the order is the only guard.
    viewModel { (isFeatureRestrictedModeEnabled: Boolean, isAutoLoginEnabled: Boolean, shouldShowSuperEditorIntro: Boolean) ->
        StoreBundleViewModel(
            get<BackgroundBundleRepository>(),
            get<BundleRepository>(),
            isFeatureRestrictedModeEnabled,
            isAutoLoginEnabled,
            shouldShowSuperEditorIntro,
            get<PurchaseRepository>()
        )
    }

    // Expects parametersOf(bundleId, three Booleans, bundleKeyword) in exactly that order; a wrong
    // type at any position fails when the parameters are destructured.
    viewModel { (bundleId: String, isFeatureRestrictedModeEnabled: Boolean, isAutoLoginEnabled: Boolean, shouldShowSuperEditorIntro: Boolean, bundleKeyword: String) ->
        val bundleRepository = get<BundleRepository>()
        val backgroundBundleRepository = get<BackgroundBundleRepository>()
        val networkState = get<NetworkState>()
        val purchaseRepository = get<PurchaseRepository>()
        // The background repository goes first in this constructor, the reverse of the lookup
        // order above.
        MyItemsPreviewViewModel(
            backgroundBundleRepository,
            bundleRepository,
            bundleId,
            isFeatureRestrictedModeEnabled,
            isAutoLoginEnabled,
            shouldShowSuperEditorIntro,
            bundleKeyword,
            networkState,
            purchaseRepository
        )
    }

    // Positional parameters: page index, keyword, recent tags, list scope, then the IAP flag,
    // which is passed last to the constructor.
    viewModel { (collagePage: Int, searchKeyword: String, recentStickerTags: List<String>, bundleListScope: BundleListScope, allowIapRestrictedBundleStickers: Boolean) ->
        val tagBundleRepository = get<TagBundleRepository>()
        val bundleRepository = get<BundleRepository>()
        val selectionRepository = get<SelectionRepository>()
        val networkState = get<NetworkState>()
        val eventLogger = get<EventLogger>()
        val purchaseRepository = get<PurchaseRepository>()
        StickerBundlePreviewViewModel(
            collagePage,
            searchKeyword,
            recentStickerTags,
            bundleListScope,
            bundleRepository,
            selectionRepository,
            tagBundleRepository,
            networkState,
            eventLogger,
            purchaseRepository,
            allowIapRestrictedBundleStickers
        )
    }

    // The title and description strings are read from resources once, when this single manager is
    // first requested, and kept from then on.
    single {
        val context = androidContext()
        RecentStickerBundleManager(
            context,
            context.resources.getString(CtaStrings.recentBundleTitle),
            context.resources.getString(CtaStrings.recentBundleDescription)
        )
    }

    // Also resolvable as an ExportViewModel.
    viewModelOf(::BundleRestoreViewModel) { bind<ExportViewModel>() }

    // viewModelOf resolves every constructor argument with get(), so each argument type must be
    // declared in a loaded module.
    viewModelOf(::StoreViewModel)

    viewModelOf(::PreviewStateViewModel)

    // Like the sticker preview above but without a page index or selection repository; the scope,
    // keyword and tag list come first in the parameters.
    viewModel { (bundleListScope: BundleListScope, searchKeyword: String, recentStickerTags: List<String>, allowIapRestrictedBundleStickers: Boolean) ->
        BundlePreviewViewModel(
            get<BackgroundBundleRepository>(),
            get<NetworkState>(),
            get<TagBundleRepository>(),
            bundleListScope,
            searchKeyword,
            recentStickerTags,
            get<EventLogger>(),
            get<PurchaseRepository>(),
            allowIapRestrictedBundleStickers
        )
    }

    // The selection count is the only caller value; every other dependency comes from the
    // container.
    viewModel { (quantityOfSelection: Int) ->
        val tagBundleRepository = get<TagBundleRepository>()
        val selectionRepository = get<SelectionRepository>()
        val networkState = get<NetworkState>()
        val bundleRepository = get<BundleRepository>()
        val searchRepository = get<SearchRepository>()
        val purchaseRepository = get<PurchaseRepository>()
        val searchTermRepository = get<SearchTermRepository>()
        val analyticsEvents = get<AnalyticsEvents>()
        // searchRepository resolves to the BundleSearchRepository singleton declared below.
        StickerSearchViewModel(
            searchRepository,
            selectionRepository,
            tagBundleRepository,
            bundleRepository,
            networkState,
            purchaseRepository,
            searchTermRepository,
            quantityOfSelection,
            analyticsEvents
        )
    }

    viewModel {
        // Takes no parameters, so each owner gets one instance built only from the shared
        // selection repository.
        IndividualStickerViewModel(get<SelectionRepository>())
    }

    // Declared under the SearchRepository interface, so lookups must use that type rather than
    // BundleSearchRepository.
    single<SearchRepository> {
        BundleSearchRepository(
            get<Gson>(),
            get<BundleFilter>(),
            get<IapRepository>(),
            get<LruCache<SearchCacheKey, List<StoreBundle>>>(),
            get<Retrofit>(ApiClients.contentRetrofit)
        )
    }

    single<LruCache<SearchCacheKey, List<StoreBundle>>> {
        // With the default size of one per entry, the cache keeps two search results; a third
        // distinct key evicts the least recently used one.
        LruCache(2)
    }

    // The store's search state (last sticker search term, see-all open), one for the whole app,
    // shared by the store page and its search screens.
    single<SearchStateContract> { BundleSearchState(Bundle()) }

    // The store's bundle sources and filter, from their definitions in this package.
    single<BundleFilter>(definition = StoreDomainDefinition)
    // Both sources are singletons bound to their interfaces, each built by a definition function
    // instead of an inline lambda.
    single<PurchasableBundleSource>(definition = TemplateApiRepositoryDefinition)
    single<TagBundleRepository>(definition = ApiStoreRepositoryDefinition)

    // The store page's view models (ContentStoreFragment, shared through its activity).
    viewModel { ContentStoreViewModelFactory()(this, it) as StickerStoreViewModel }
    viewModel { AnalyticsStoreViewModelFactory()(this, it) as StoreBundleViewModel2 }
    viewModel { ItemStoreViewModelFactory()(this, it) as BundleSelectionViewModel }
    // The store's sticker and background bundle lists.
    viewModel { PurchaseRepositoryViewModelFactory()(this, it) as StickerBundleViewModel }
    // Same pattern as the store-page entries, with the cast target naming the resolved type.
    viewModel { PurchaseItemViewModelFactory()(this, it) as BackgroundBundleViewModel }
    // The sticker and background lists of one category (ContentCategoryActivity), by its key.
    viewModel { PurchaseStoreViewModelFactory()(this, it) as StickerCategoryViewModel }
    // Category keys arrive through the injection parameters, which the factory receives as it.
    viewModel { PurchaseStringViewModelFactory()(this, it) as BackgroundCategoryViewModel }

    // The store's way into the editor (stickers, a background, a template), through EditorProtocol.
    single<ContentStoreIntents> { EditorIntentFactory() }

    // The search screens' own scopes, as StoreModuleSetup (which stays out) declares them.
    scope<ContentSearchActivity>(SearchModuleDefinition)
    // Applies the same definition as the previous scope, here called on this scope's DSL receiver
    // inside a lambda.
    scope<StickerSearchActivity> { SearchModuleDefinition(this) }
}

val previewModule = module {
}
