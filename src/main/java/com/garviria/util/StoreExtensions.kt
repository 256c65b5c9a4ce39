package com.garviria.util

import org.mobilenativefoundation.store.store5.Store
import org.mobilenativefoundation.store.store5.impl.extensions.fresh
import org.mobilenativefoundation.store.store5.impl.extensions.get

/** Clears the cached value */
suspend fun <Output : Any> Store<Unit, Output>.invokeAndAwait() {
    // Clears the entry for the single Unit key, so the next get goes to the fetcher again.
    clear(Unit)
}

/** Provides it if store has it */
suspend fun <Output : Any> Store<Unit, Output>.getFromStore(): Output {
    // Returns the cached value when present, otherwise fetches it.
    return get(Unit)
}

/** Requests new value from loader function */
suspend fun <Output : Any> Store<Unit, Output>.getFresh(): Output {
    // Always calls the fetcher, bypassing the cache.
    return fresh(Unit)
}
