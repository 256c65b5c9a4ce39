/*
 * Exposes preload state flags, a preload trigger and a Single that waits for completion.
 */
package com.garviria.renrenex.cutout.data

import io.reactivex.Single

interface ShapePreloader {
    val isCacheReady: Boolean
    val isLoadingCache: Boolean
    val isPreloaded: Boolean

    fun preload()

    fun awaitPreload(): Single<Unit>
}
