/*
 * Registers the store and template dependencies with Koin. It provides one shared search-term
 * repository, a new image-search repository for each injection, and the view models for template
 * state, categories, search, search terms, lists, page previews and the feed. The view models get
 * their repositories, network state and purchase repository from the container through get(), so
 * those types must be registered in a module loaded with this one.
 */
package com.garviria.renrenex.content.store.di

import com.garviria.renrenex.api.repo.template.TemplateRepository
import com.garviria.renrenex.content.store.domain.search.SearchTermRepository
import com.garviria.renrenex.content.store.domain.search.SearchTermViewModel
import com.garviria.renrenex.content.store.domain.search.template.TemplateSearchViewModel
import com.garviria.renrenex.content.store.repository.ImageSearchRepository
import com.garviria.renrenex.content.template.domain.TemplateCategoryViewModel
import com.garviria.renrenex.content.template.domain.TemplateFeedViewModel
import com.garviria.renrenex.content.template.domain.TemplateListViewModel
import com.garviria.renrenex.content.template.domain.TemplateStateViewModel
import com.garviria.renrenex.api.model.TemplateCategory
import com.garviria.renrenex.content.template.view.page.TemplatePagePreviewActivity
import com.garviria.renrenex.content.template.view.page.TemplatePagePreviewViewModel
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.renrenex.content.store.repository.SearchRepositoryImpl
import connectivity.NetworkState
import network.ApiClients
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

@Suppress("unused")
internal val storeModule = module {
    // single keeps one instance for the whole container, so TemplateSearchViewModel and
    // SearchTermViewModel use the same repository.
    single<SearchTermRepository>(definition = SearchHistoryFactory())

    // factory builds a new repository on every get(), so each TemplateSearchViewModel gets its
    // own.
    factory<ImageSearchRepository>(definition = RetrofitRepositoryFactory)

    // The factory is called with the Koin scope and the injection parameters, and its result is
    // cast, so a result of another type fails with ClassCastException when the view model is first
    // requested.
    viewModel { TemplateStateViewModelFactory()(this, it) as TemplateStateViewModel }
    viewModel {
        TemplateCategoryViewModel(
            phoneStatusRepository = get<NetworkState>(),
            templateRepository = get<TemplateRepository>(),
        )
    }

    viewModel {
        TemplateSearchViewModel(
            templateRepository = get<TemplateRepository>(),
            templateSearchRepository = get<ImageSearchRepository>(),
            searchTermRepository = get<SearchTermRepository>(),
            userIapRepository = get<PurchaseRepository>(),
            phoneStatusRepository = get<NetworkState>(),
        )
    }
    viewModel { SearchTermViewModel(get<SearchTermRepository>()) }

    // The list's mode and category come from the screen that asks for it.
    viewModel(definition = TemplateViewModelFactory)

    // The first injection parameter is destructured, so callers must pass the UIDataModel, or
    // null, through parametersOf.
    viewModel { (uiData: TemplatePagePreviewActivity.UIDataModel?) ->
        TemplatePagePreviewViewModel(uiData, get<PurchaseRepository>())
    }

    // Koin resolves both arguments from the constructor's parameter types.
    viewModel { TemplateFeedViewModel(get(), get()) }
}
