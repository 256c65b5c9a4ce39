/*
 * Holds a swappable, shared coroutine exception handler whose default silently drops every
 * exception.
 */
package app.util

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

object CoroutineErrorHandler {
    /**
     * Read when each Suppress-policy coroutine starts, so reassigning it only affects coroutines
     * launched afterwards.
     */
    var handler: CoroutineExceptionHandler = NoOpExceptionHandler()

    private class NoOpExceptionHandler(
        key: CoroutineContext.Key<*> = CoroutineExceptionHandler
    ): CoroutineExceptionHandler, AbstractCoroutineContextElement(key) {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // Exceptions are deliberately ignored.
        }
    }
}
