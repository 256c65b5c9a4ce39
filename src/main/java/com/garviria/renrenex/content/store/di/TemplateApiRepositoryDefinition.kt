/*
 * Provides a PurchasableBundleSource as a PurchasableBundleRepository built from the scope's Gson
 * and the Retrofit client registered under ApiClients.contentRetrofit; the parameters are ignored.
 */
package com.garviria.renrenex.content.store.di

import com.garviria.renrenex.content.store.repository.PurchasableBundleRepository
import com.garviria.renrenex.content.store.repository.PurchasableBundleSource
import com.google.gson.Gson
import network.ApiClients
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import retrofit2.Retrofit

object TemplateApiRepositoryDefinition : (Scope, ParametersHolder) -> PurchasableBundleSource {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PurchasableBundleSource {
        // Both lookups run on every invoke, so a missing definition shows up as a Koin error at
        // creation time.
        return PurchasableBundleRepository(
            gson = scope.get<Gson>(),
            retrofit = scope.get<Retrofit>(
                ApiClients.contentRetrofit
            )
        )
    }
}
