/*
 * Koin definition for TemplateSearchViewModel that pulls five collaborators from the calling scope
 * and passes them to the constructor in a fixed order, without reading call-site parameters.
 */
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
     * Lookups go through the scope passed in, so definitions in that scope are found too, and a
     * missing type makes get throw before the view model exists.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): TemplateSearchViewModel
     = TemplateSearchViewModel(
        scope.get<TemplateRepository>(),
        scope.get<ImageSearchRepository>(),
        scope.get<SearchTermRepository>(),
        scope.get<PurchaseRepository>(),
        scope.get<NetworkState>()
    )
}
