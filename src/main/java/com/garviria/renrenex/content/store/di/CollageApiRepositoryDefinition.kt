/*
 * Supplies a SuspendingStatusFetcher by wrapping the scope's content Retrofit client in a
 * RetrofitTemplateRepository; the parameters are never read.
 */
package com.garviria.renrenex.content.store.di

import com.garviria.renrenex.content.store.repository.RetrofitTemplateRepository
import com.garviria.renrenex.content.store.repository.SuspendingStatusFetcher
import network.ApiClients
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import retrofit2.Retrofit

object CollageApiRepositoryDefinition : (Scope, ParametersHolder) -> SuspendingStatusFetcher {
    override fun invoke(scope: Scope, parameters: ParametersHolder): SuspendingStatusFetcher {
        // The ApiClients.contentRetrofit qualifier selects that named Retrofit definition instead
        // of an unqualified one.
        return RetrofitTemplateRepository(
            retrofit = scope.get<Retrofit>(
                ApiClients.contentRetrofit
            )
        )
    }
}
