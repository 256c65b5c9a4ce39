package com.garviria.renrenex.di

import org.koin.core.module.Module

/**
 * Registers three unqualified singletons: SearchRepository, SearchApiHolder and PicApiHelper.
 */
object RepoModule {

    /**
     * Registers the repository and API helper singletons in the given module.
     */
    fun registerModule(registry: Module) {
        with(registry) {
            single(definition = PicRepoFactory)
            single(definition = RetrofitRepoFactory)
            single(definition = PicApiHelperFactory)
        }
    }
}
