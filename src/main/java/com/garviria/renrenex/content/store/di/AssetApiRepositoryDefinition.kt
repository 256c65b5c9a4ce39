/*
 * Supplies a SuspendingConfigLoader by wrapping the scope's content Retrofit client in a
 * CoroutineBundleRepository; the parameters are never read.
 */
package com.garviria.renrenex.content.store.di

import com.garviria.renrenex.content.store.repository.CoroutineBundleRepository
import com.garviria.renrenex.content.store.repository.SuspendingConfigLoader
import network.ApiClients
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import retrofit2.Retrofit

object AssetApiRepositoryDefinition : (Scope, ParametersHolder) -> SuspendingConfigLoader {
    override fun invoke(scope: Scope, parameters: ParametersHolder): SuspendingConfigLoader {
        // The ApiClients.contentRetrofit qualifier selects that named Retrofit definition instead
        // of an unqualified one.
        return CoroutineBundleRepository(
            retrofit = scope.get<Retrofit>(
                ApiClients.contentRetrofit
            )
        )
    }
}
