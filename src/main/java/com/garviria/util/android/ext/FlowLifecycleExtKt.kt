package com.garviria.util.android.ext

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Collects the flow in the owner's lifecycle scope while its lifecycle is active.
 */
fun <T> Flow<T>.collectInLifecycle(
    owner: LifecycleOwner,
    action: suspend (value: T) -> Unit
) {
    // Collects only while at least STARTED, restarting the upstream each time, and stops when the
    // scope is cancelled on destroy.
    owner.lifecycle
        .let { flowWithLifecycle(it) }
        .onEach(action)
        .launchIn(owner.lifecycleScope)
}
