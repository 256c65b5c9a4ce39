package com.garviria.renrenex.editor.protocol

import io.reactivex.Single

/**
 * P is the payload type and R the result each dispatch emits.
 */
interface PayloadDispatcher<P, R> {

    fun cancelAll()

    /**
     * Dispatches [payload] with the given [priority] and emits its result.
     */
    fun dispatch(payload: P, priority: Int): Single<R>
}
