package com.garviria.util

import org.mobilenativefoundation.store.store5.Fetcher
import org.mobilenativefoundation.store.store5.MemoryPolicy
import org.mobilenativefoundation.store.store5.SourceOfTruth
import org.mobilenativefoundation.store.store5.Store
import org.mobilenativefoundation.store.store5.StoreBuilder

/**
 * Builds a [Store] that holds one value, keyed by [Unit]: fetched by [buildStore]'s fetchValue,
 * kept in memory and, when cache functions are given, in a disk cache read before fetching.
 */
object SingletonStoreUtil {

    fun <Output : Any> buildStore(
        fetchValue: suspend () -> Output,
        readCache: (suspend () -> Output?)? = null,
        saveCache: (suspend (Output) -> Unit)? = null,
        deleteCache: (suspend (Unit) -> Unit)? = null
    ): Store<Unit, Output> {
        require((readCache == null) == (saveCache == null)) {
            "readCache and saveCache must be both null or both non-null."
        }
        val fetcher = Fetcher.of { _: Unit -> fetchValue() }
        val builder = if (readCache != null && saveCache != null) {
            StoreBuilder.from(
                fetcher = fetcher,
                sourceOfTruth = SourceOfTruth.of(
                    nonFlowReader = { _: Unit -> readCache() },
                    writer = { _: Unit, output: Output -> saveCache(output) },
                    delete = deleteCache
                )
            )
        } else {
            StoreBuilder.from(fetcher = fetcher)
        }
        return builder.cachePolicy(
            MemoryPolicy.builder<Unit, Output>()
                .setMaxSize(1L)
                .build()
        ).build()
    }
}
