/*
 * Exposes a lifecycle as an RxJava Completable and lets callers stop it.
 */
package com.garviria.renrenex.image.elrodor

import io.reactivex.Completable

interface ManagerLifecycle {
    fun asCompletable(): Completable
    fun stop()
}
