/*
 * Ties coroutine scopes to an RxJava Completable or an Android lifecycle, and starts coroutines
 * under an ErrorPolicy that picks the exception handler. The launch helpers for lifecycle owners
 * and view models delegate to launchWithStrategy on their own scopes, and asyncWithStrategy
 * applies the same three cases with async.
 */
package app.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import io.reactivex.Completable
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Creates a scope on [context] with its own [Job]; the scope is cancelled
 * once this [Completable] terminates.
 */
fun Completable.completableToScope(context: CoroutineContext): CoroutineScope {
    // If context already carries a Job, that Job replaces this new one, because the right-hand
    // side of + wins for the same key.
    val scope = CoroutineScope(Job() + context)
    // Subscribes immediately, so the scope is returned while the Completable may still be running
    // and is cancelled once it completes or errors.
    doFinally {
        cancelScope(scope)
    }.subscribe()
    return scope
}

private fun cancelScope(scope: CoroutineScope) {
    scope.cancel()
}

@Suppress("DeferredResultUnused")
fun <T> CoroutineScope.asyncWithStrategy(
    dispatcher: CoroutineDispatcher = Dispatchers.IO,
    exceptionHandlingStrategy: ErrorPolicy = ErrorPolicy.Suppress,
    block: suspend CoroutineScope.() -> T
): Deferred<T> = when (exceptionHandlingStrategy) {
    is ErrorPolicy.HandleWith -> {
        async(dispatcher + exceptionHandlingStrategy.handler, block = block)
    }
    is ErrorPolicy.Propagate -> {
        async(dispatcher, block = block)
    }
    is ErrorPolicy.Suppress -> {
        async(dispatcher + CoroutineErrorHandler.handler, block = block)
    }
}

fun LifecycleOwner.launchInLifecycle(
    dispatcher: CoroutineDispatcher = Dispatchers.IO,
    onError: ErrorPolicy = ErrorPolicy.Suppress,
    block: suspend CoroutineScope.() -> Unit
): Job = lifecycleScope.launchWithStrategy(dispatcher, onError, block)

/**
 * Launches [block] in the view model's scope, so it is cancelled when the view model is cleared.
 */
fun ViewModel.launchInLifecycle(
    dispatcher: CoroutineDispatcher = Dispatchers.IO,
    errorPolicy: ErrorPolicy = ErrorPolicy.Suppress,
    block: suspend CoroutineScope.() -> Unit
): Job = viewModelScope.launchWithStrategy(dispatcher, errorPolicy, block)

/**
 * Launches [block] in this scope; [exceptionHandlingStrategy] decides which
 * exception handler, if any, is added to the coroutine context.
 */
@Suppress("DeferredResultUnused")
fun CoroutineScope.launchWithStrategy(
    dispatcher: CoroutineDispatcher = Dispatchers.IO,
    exceptionHandlingStrategy: ErrorPolicy = ErrorPolicy.Suppress,
    block: suspend CoroutineScope.() -> Unit
): Job = when (exceptionHandlingStrategy) {
    is ErrorPolicy.HandleWith -> {
        // The policy's handler overrides any handler already in the scope's context, since
        // launch's argument wins for the same key.
        launch(dispatcher + exceptionHandlingStrategy.handler, block = block)
    }
    is ErrorPolicy.Propagate -> {
        // No handler is added, so failures go to the parent job or to whatever handler the scope
        // already holds.
        launch(dispatcher, block = block)
    }
    is ErrorPolicy.Suppress -> {
        // Reads the shared handler at launch time; by default it drops the exception.
        launch(dispatcher + CoroutineErrorHandler.handler, block = block)
    }
}
