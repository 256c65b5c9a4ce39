/*
 * Declares one suspending call that loads filter effect config data, which may be null.
 */
package com.garviria.renrenex.content.store.repository

import effect.api.FilterEffectResponse

interface SuspendingConfigLoader {
    suspend fun fetchConfigData() : FilterEffectResponse?
}
