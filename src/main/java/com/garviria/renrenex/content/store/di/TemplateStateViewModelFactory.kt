/*
 * Builds a TemplateStateViewModel, exposed only as the ViewModel base type, from three scope
 * lookups.
 */
package com.garviria.renrenex.content.store.di

import androidx.lifecycle.ViewModel

import com.garviria.renrenex.content.template.domain.TemplateStateViewModel

import connectivity.NetworkState

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class TemplateStateViewModelFactory: Function2<Scope, ParametersHolder, ViewModel> {
    /**
     * The first two get calls name no type, so the constructor's parameter types decide what they
     * resolve.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): ViewModel
     = TemplateStateViewModel(
        scope.get(),
        scope.get(),
        scope.get<NetworkState>()
    )
}
