package app.util

import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Defines how exceptions in coroutines should be handled.
 */
sealed class ErrorPolicy {
    /** Propagate errors to the parent coroutine. */
    object Propagate : ErrorPolicy()

    /** Suppress the error and allow the parent to continue. */
    object Suppress : ErrorPolicy()

    /** Handle the error with a custom [CoroutineExceptionHandler]. */
    data class HandleWith(val handler: CoroutineExceptionHandler) : ErrorPolicy()
}
