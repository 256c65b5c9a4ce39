/*
 * Declares one suspending call that fetches overlay effect status, which may be null.
 */
package com.garviria.renrenex.content.store.repository

import effect.api.OverlayEffectResponse

interface SuspendingStatusFetcher {
    suspend fun fetchStatus() : OverlayEffectResponse?
}
