package com.garviria.renrenex.content.store.di

import com.garviria.renrenex.api.model.TemplateModel
import com.garviria.renrenex.api.repo.template.TemplateRepository
import com.garviria.renrenex.content.template.domain.TemplateViewModel
import com.garviria.renrenex.purchase.repository.PurchaseRepository

import config.AppConfig

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TemplateViewModelFactory : Function2<Scope, ParametersHolder, TemplateViewModel> {
    override fun invoke(p1: Scope, p2: ParametersHolder): TemplateViewModel {
        // Parameters are positional. Callers must pass params then template, and a missing index
        // or wrong type makes the lookup fail.
        val params = p2.elementAt<TemplateViewModel.Params>(0, TemplateViewModel.Params::class)
        val template = p2.elementAt<TemplateModel>(1, TemplateModel::class)
        // Only params and template come from the caller; the repositories and config come from the
        // scope.
        return TemplateViewModel(
            params,
            p1.get<TemplateRepository>(),
            p1.get<PurchaseRepository>(),
            p1.get<AppConfig>(),
            template
        )
    }
}
