package com.garviria.util

import kotlin.time.Duration
import org.mobilenativefoundation.store.store5.Fetcher
import org.mobilenativefoundation.store.store5.MemoryPolicy
import org.mobilenativefoundation.store.store5.SourceOfTruth
import org.mobilenativefoundation.store.store5.Store
import org.mobilenativefoundation.store.store5.StoreBuilder

/**
 * Creates a [Store] that holds a single value keyed by [Unit]. The value is kept in memory and,
 * when disk cache functions are given, also in a disk cache.
 */

object Store5Util {

    /**
     * @param fetchFunc The function to fetch the value. You don't need to append
     * suspend keyword here.
     * @param expireAfterAccessDuration How long the value stays in memory after its last access.
     * Must be positive.
     * @param readDiskCacheFunc The function to read the disk cache. You don't need to
     * append suspend keyword here.
     * @param writeDiskCacheFunc The function to write the disk cache. You don't need to
     * append suspend keyword here.
     */
    fun <Output : Any> createSingletonStore(
        fetchFunc: suspend () -> Output,
        expireAfterAccessDuration: Duration = Duration.INFINITE,
        readDiskCacheFunc: (suspend () -> Output)? = null,
        writeDiskCacheFunc: (suspend (Output) -> Unit)? = null,
        deleteFunc: (suspend (Unit) -> Unit)? = null
    ): Store<Unit, Output> {
        // Throws IllegalArgumentException on zero or negative durations. The default INFINITE
        // counts as positive, so it passes.
        require(expireAfterAccessDuration.isPositive())

        // The reader and writer form one disk cache, so giving only one of them is rejected rather
        // than ignored.
        require((readDiskCacheFunc == null) == (writeDiskCacheFunc == null)) {
            "readDiskCacheFunc and writeDiskCacheFunc must be both null or both non-null."
        }

        // Max size 1 is enough because Unit is the only key. Access expiry resets each time the
        // value is read.
        return (
                if (readDiskCacheFunc != null && writeDiskCacheFunc != null) {
                    // With a source of truth, fetched values are written through the disk cache.
                    // deleteFunc is only wired in here; without disk cache functions it is
                    // dropped.
                    StoreBuilder.from(
                        fetcher = Fetcher.of { _: Unit -> fetchFunc() },
                        sourceOfTruth = SourceOfTruth.of(
                            nonFlowReader = { _: Unit -> readDiskCacheFunc() },
                            writer = { _: Unit, output: Output ->
                                writeDiskCacheFunc(output)
                            },
                            delete = deleteFunc
                        )
                    )
                } else {
                    // Memory-only store: the value lives only in the memory cache and is refetched
                    // once it expires.
                    StoreBuilder.from(
                        fetcher = Fetcher.of { _: Unit -> fetchFunc() }
                    )
                }
                ).cachePolicy(
            MemoryPolicy.builder<Unit, Output>()
                .setMaxSize(1L)
                .setExpireAfterAccess(expireAfterAccessDuration)
                .build()
        ).build()
    }
}
