/*
 * Serves the store's BundleFilter by returning the existing actionableFilter value; nothing is
 * built, and the scope and parameters go unused.
 */
package com.garviria.renrenex.content.store.di

import com.garviria.renrenex.content.store.domain.BundleFilter
import com.garviria.renrenex.content.store.domain.actionableFilter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object StoreDomainDefinition : (Scope, ParametersHolder) -> BundleFilter {
    override fun invoke(scope: Scope, parameters: ParametersHolder): BundleFilter {
        return actionableFilter
    }
}
