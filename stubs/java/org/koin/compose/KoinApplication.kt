// Stand-in for koin-compose 1.1.5 on Android: only its multiplatform metadata jar is served here
// (its Android variant names JetBrains' Compose artifacts; the app uses AndroidX Compose). These are
// the two functions koin-androidx-compose 3.5.6's koinViewModel() calls, and like the library with
// no KoinApplication around the content they read the app's global Koin.
package org.koin.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.context.GlobalContext
import org.koin.core.scope.Scope

@OptIn(KoinInternalApi::class)
@Composable
fun currentKoinScope(): Scope = GlobalContext.get().scopeRegistry.rootScope

@Composable
fun rememberCurrentKoinScope(): Scope {
    val scope = currentKoinScope()
    return remember(scope) { scope }
}
