/*
 * Builds a TemplateListViewModel by combining two positional call-site parameters with
 * repositories and network state resolved from the Koin scope.
 */
package com.garviria.renrenex.content.store.di

import com.garviria.renrenex.api.model.TemplateCategory
import com.garviria.renrenex.api.repo.template.TemplateRepository
import com.garviria.renrenex.content.template.domain.TemplateListViewModel
import com.garviria.renrenex.purchase.repository.PurchaseRepository

import connectivity.NetworkState

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TemplateViewModelFactory : Function2<Scope, ParametersHolder, TemplateListViewModel> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): TemplateListViewModel {
        // The caller must pass the ListFilterMode first, and elementAt throws when fewer values
        // were supplied than the index needs.
        val params = parameters.elementAt<TemplateListViewModel.ListFilterMode>(0, TemplateListViewModel.ListFilterMode::class)
        // The category is read as nullable, but a second value, even null, must still be supplied
        // so that index 1 exists.
        val template = parameters.elementAt<TemplateCategory?>(1, TemplateCategory::class)
        return TemplateListViewModel(
            params,
            scope.get<TemplateRepository>(),
            scope.get<PurchaseRepository>(),
            scope.get<NetworkState>(),
            template
        )
    }
}
