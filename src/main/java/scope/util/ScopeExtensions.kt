package scope.util

import androidx.fragment.app.Fragment
import org.koin.androidx.scope.getScopeOrNull
import org.koin.core.scope.Scope as KoinScope
import org.koin.core.scope.ScopeCallback

/**
 * Provide [Fragment] to access its host activity's koin scope
 *
 */
fun Fragment.activityScope() : Lazy<KoinScope> = lazy {
    // Resolved on first access, not on creation. Throws if the fragment has no activity then, or
    // the lookup returns null.
    activity?.getScopeOrNull()
        ?: throw IllegalStateException("Can not find activity scope for ${this::class.java.simpleName}")
}

/**
 * Links [linkedScope] with this scope and closes [linkedScope] when this scope is closed.
 */
fun KoinScope.linkScope(linkedScope: KoinScope) {
    linkTo(linkedScope)
    // Registered after linking, so closing this scope also closes linkedScope.
    registerCallback(object : ScopeCallback {
        override fun onScopeClose(scope: KoinScope) {
            linkedScope.close()
        }
    })
}
