/*
 * Builds the TagBundleRepository as a CategoryRepository from four scope lookups: Gson, a
 * BundleFilter (StoreDomainDefinition here can supply one), the PurchaseRepository and the
 * Retrofit client registered under the ApiClients.contentRetrofit qualifier.
 */
package com.garviria.renrenex.content.store.di

import com.garviria.renrenex.content.store.domain.BundleFilter
import com.garviria.renrenex.content.store.repository.CategoryRepository
import com.garviria.renrenex.content.store.repository.TagBundleRepository
import com.garviria.renrenex.purchase.iap.repository.PurchaseRepository
import com.google.gson.Gson
import network.ApiClients
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import retrofit2.Retrofit

object ApiStoreRepositoryDefinition : (Scope, ParametersHolder) -> TagBundleRepository {
    override fun invoke(scope: Scope, parameters: ParametersHolder): TagBundleRepository {
        // All four lookups run on each invoke before construction; if any fails, Koin throws and
        // no repository is created.
        return CategoryRepository(
            gson = scope.get<Gson>(),
            inAppPurchasableFilter = scope.get<BundleFilter>(),
            purchaseRepository = scope.get<PurchaseRepository>(),
            retrofit = scope.get<Retrofit>(ApiClients.contentRetrofit)
        )
    }
}
