/*
 * Starts coroutines through their interceptor in cancellable mode. Any exception thrown while
 * starting is sent to the completion continuation and then rethrown to the caller.
 */
package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.resumeCancellableWith

@InternalCoroutinesApi
public fun Continuation<Unit>.startCoroutineCancellable(fatalCompletion: Continuation<*>) =
    runSafely(fatalCompletion) {
        // Resumes this already-created continuation with Unit through its dispatcher; a failure
        // during startup goes to fatalCompletion, not to this continuation.
        intercepted().resumeCancellableWith(Result.success(Unit))
    }

@InternalCoroutinesApi
public fun <R, T> (suspend R.() -> T).startCoroutineCancellableWithReceiver(
    receiver: R,
    completion: Continuation<T>,
    onCancellation: ((cause: Throwable) -> Unit)? = null
): Unit =
    runSafely(completion) {
        // Creates the coroutine without interception, then intercepts it so the first resume goes
        // through the dispatcher; onCancellation is handed to that cancellable resume.
        createCoroutineUnintercepted(receiver, completion).intercepted().resumeCancellableWith(Result.success(Unit), onCancellation)
    }

private inline fun runSafely(completion: Continuation<*>, block: () -> Unit) {
    // Catches only what block throws synchronously while it runs, not failures after the coroutine
    // has been dispatched.
    try {
        block()
    } catch (e: Throwable) {
        handleFatalException(completion, e)
    }
}

// Reports the failure to the completion and then rethrows it.
private fun handleFatalException(completion: Continuation<*>, exception: Throwable) {
    completion.resumeWithException(exception)
    throw exception
}
