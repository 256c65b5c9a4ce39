/*
 * Registers the content store's dependency graph in a Koin module: repositories and the filter use
 * case as singletons, view models, use cases and bundle classes as factories, and scopes for the
 * two search activities. StoreModuleSetup is itself a (Module) -> Unit, so it can be passed
 * wherever a module declaration lambda is expected, and invoking it just runs defineModule on the
 * given module. Singletons are created on first lookup and then shared, while factory entries
 * yield a new instance on every get.
 */
package com.garviria.renrenex.content.store.di

import android.util.LruCache

import bundle.BundleDataSource
import bundle.BundleInteractor
import bundle.BundleRepository
import app.eltanix.BundleViewModel

import com.garviria.renrenex.content.store.domain.BundleCategoryUseCase
import com.garviria.renrenex.content.store.domain.BundleDetailUseCase
import com.garviria.renrenex.content.store.domain.BundleDownloadUseCase
import com.garviria.renrenex.content.store.domain.BundleSelectionUseCase
import com.garviria.renrenex.content.store.domain.BundlesFilterUseCase
import com.garviria.renrenex.content.store.domain.ContentStoreViewModel
import com.garviria.renrenex.content.store.domain.StoreFeedUseCase
import com.garviria.renrenex.content.store.domain.StoreSearchUseCase
import com.garviria.renrenex.content.store.domain.preview.BundlePreviewViewModel
import com.garviria.renrenex.content.store.domain.preview.PreviewPagerViewModel
import com.garviria.renrenex.content.store.domain.preview.StickerPreviewViewModel
import com.garviria.renrenex.content.store.domain.search.individualsticker.IndividualStickerSearchUseCase
import com.garviria.renrenex.content.store.domain.search.individualsticker.IndividualStickerViewModel
import com.garviria.renrenex.content.store.repository.AssetApiRepository
import com.garviria.renrenex.content.store.repository.CollageApiRepository
import com.garviria.renrenex.content.store.repository.LocalRepository
import com.garviria.renrenex.content.store.repository.RecentStickerBundleManager
import com.garviria.renrenex.content.store.repository.StickerBundleApiRepository
import com.garviria.renrenex.content.store.repository.StickerBundleRepository
import com.garviria.renrenex.content.store.repository.StickerBundleService
import com.garviria.renrenex.content.store.repository.TemplateApiRepository
import com.garviria.renrenex.content.store.view.search.ContentSearchActivity
import com.garviria.renrenex.content.store.view.search.individualsticker.StickerSearchActivity

import org.koin.core.module.Module
import org.koin.core.module.dsl.factoryOf

internal object StoreModuleSetup: (Module) -> Unit {
    /**
     * Delegates to the extension so the definitions read as ordinary module DSL with Module as
     * receiver.
     */
    override fun invoke(p1: Module) = p1.defineModule()

    fun Module.defineModule() {
        // available repository instances within Store Context
        single<RecentStickerBundleManager>(definition = RecentStickerBundleManagerFactory)
        // Each single hands the same instance to every consumer for as long as the Koin container
        // lives.
        single<StickerBundleApiRepository>(definition = StickerBundleApiRepositoryFactory)
        // Koin keys definitions by class and generic arguments are erased, so any get for an
        // LruCache resolves this one shared instance, whatever type arguments it names.
        single<LruCache<*, *>>(definition = LruCacheFactory)
        single<LocalRepository>(definition = LocalRepositoryDefinition)
        single<StickerBundleRepository>(definition = ApiStoreRepositoryDefinition)
        single<AssetApiRepository>(definition = AssetApiRepositoryDefinition)
        single<CollageApiRepository>(definition = CollageApiRepositoryDefinition)
        single<TemplateApiRepository>(definition = TemplateApiRepositoryDefinition)
        // domain layer
        single<BundlesFilterUseCase>(definition = StoreDomainDefinition)

        // Qualified by stickerBundleServiceQualifier, so only a get passing that qualifier finds
        // it, and an unqualified get for StickerBundleService does not match.
        single<StickerBundleService>(stickerBundleServiceQualifier, definition = StoreModuleSetupLookup)

        // factoryOf resolves each constructor parameter by type when the object is created, so
        // every argument type of these constructors must be resolvable from the container.
        factoryOf(::ContentStoreViewModel)
        factoryOf(::StoreSearchUseCase)
        factoryOf(::StoreFeedUseCase)
        factoryOf(::BundleRepository)
        factoryOf(::BundleDataSource)
        factoryOf(::BundleInteractor)

        // Explicit definition objects receive the Scope and ParametersHolder, so unlike factoryOf
        // they can read call-site parameters or ask for qualified dependencies.
        factory<BundleViewModel>(definition = BundleViewModelFactory)
        factory<StickerPreviewViewModel>(definition = StickerPreviewViewModelFactory)
        factory<BundlePreviewViewModel>(definition = BundlePreviewViewModelFactory)

        factoryOf(::BundleDetailUseCase)
        factoryOf(::BundleDownloadUseCase)
        factoryOf(::BundleCategoryUseCase)
        // BundleSelectionOptions is applied as the options block of this factory entry.
        factoryOf(::BundleSelectionUseCase, BundleSelectionOptions)

        factory<PreviewPagerViewModel>(definition = PreviewPagerViewModelFactory)

        // both search screens share the same scoped definitions
        scope<ContentSearchActivity>(SearchModuleDefinition)
        // After rerunning SearchModuleDefinition with this scope DSL as receiver, the block adds
        // two factories that exist only in StickerSearchActivity's scope, so ContentSearchActivity
        // cannot resolve them.
        scope<StickerSearchActivity> {
            SearchModuleDefinition(this)
            // Scoped factories still give a new instance per get, but they are resolved through
            // the activity scope.
            factory<IndividualStickerSearchUseCase>(definition = IndividualStickerSearchUseCaseFactory)
            factory<IndividualStickerViewModel>(definition = IndividualStickerViewModelFactory)
        }
    }
}
