package com.garviria.renrenex.content.store.di

import com.garviria.renrenex.api.repo.template.TemplateRepository
import com.garviria.renrenex.content.store.domain.search.template.TemplateSearchViewModel
import com.garviria.renrenex.content.store.domain.search.SearchTermRepository
import com.garviria.renrenex.content.store.repository.ImageSearchRepository
import connectivity.NetworkState
import com.garviria.renrenex.purchase.repository.PurchaseRepository

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TemplateSearchViewModelFactory: Function2<Scope, ParametersHolder, TemplateSearchViewModel> {
    /**
     * Takes no caller parameters, and any that are passed are ignored. All three dependencies must
     * be resolvable from the scope.
     */
    override fun invoke(p1: Scope, p2: ParametersHolder): TemplateSearchViewModel
     = TemplateSearchViewModel(
        p1.get<TemplateRepository>(),
        p1.get<ImageSearchRepository>(),
        p1.get<SearchTermRepository>(),
        p1.get<PurchaseRepository>(),
        p1.get<NetworkState>()
    )
}
