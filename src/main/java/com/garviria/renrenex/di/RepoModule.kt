package com.garviria.renrenex.di

import com.garviria.renrenex.repo.SearchApiHolder
import com.garviria.renrenex.repo.SearchRepository
import com.garviria.renrenex.util.network.PicApiHelper
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.KoinDefinition

/**
 * Registers three unqualified singletons: SearchRepository, SearchApiHolder and PicApiHelper. Each
 * follows the same steps, so keep them in step when editing one.
 */
object RepoModule {

    /**
     * Registers the repository and API helper singletons in the given module.
     */
    fun registerModule(registry: xo.a_2) {
        with(registry) {
            val scopeRegistry = bp.c_2.e
            // One kind is shared by all three definitions, so changing it changes every binding
            // here.
            val kind = Kind.Singleton

            val repoDefinition = BeanDefinition(
                scopeRegistry.a(),
                SearchRepository::class,
                null,
                PicRepoFactory,
                kind,
                emptyList()
            )
            val repoFactory = vo.e_2(repoDefinition)
            f(repoFactory)
            // h is called only when e() holds; the same branch repeats for each definition.
            if (e()) {
                h(repoFactory)
            }
            KoinDefinition(this, repoFactory)

            val apiDefinition = BeanDefinition(
                scopeRegistry.a(),
                SearchApiHolder::class,
                null,
                RetrofitRepoFactory,
                kind,
                emptyList()
            )
            val apiFactory = vo.e_2(apiDefinition)
            f(apiFactory)
            if (e()) {
                h(apiFactory)
            }
            KoinDefinition(this, apiFactory)

            val helperDefinition = BeanDefinition(
                scopeRegistry.a(),
                PicApiHelper::class,
                null,
                PicApiHelperFactory,
                kind,
                emptyList()
            )
            val helperFactory = vo.e_2(helperDefinition)
            f(helperFactory)
            if (e()) {
                h(helperFactory)
            }
            KoinDefinition(this, helperFactory)
        }
    }
}
