/*
 * Runs a suspend block at once on the calling thread, without the dispatcher.
 * startCoroutineUndispatched resumes a plain completion if the block finishes without suspending.
 * The two undispatchedResult functions instead complete a ScopeCoroutine and return its value or
 * COROUTINE_SUSPENDED; they differ only in how a timeout of that scope is handled.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

internal fun <R, T> startCoroutineUndispatched(
    block: suspend R.() -> T,
    receiver: R,
    completion: Continuation<T>,
) {
    val probeCompletion = probeCoroutineCreated(completion)
    var exception: Throwable? = null
    val undispatchedResult: Any? = try {
        val ctx = completion.context
        // Sets the context's thread-local values only for the synchronous part; the finally block
        // restores them even if the block throws.
        val oldValue = updateThreadContext(ctx, null)
        try {
            block.startCoroutineUninterceptedOrReturn(receiver, probeCompletion)
        } finally {
            restoreThreadContext(ctx, oldValue)
        }
    } catch (e: Throwable) {
        exception = e
        null
    }
    // If the block suspended, nothing is resumed here, because its later completion resumes
    // probeCompletion.
    if (exception != null)
        probeCompletion.resumeWith(Result.failure(exception))
    else if (undispatchedResult !== COROUTINE_SUSPENDED)
        probeCompletion.resumeWith(Result.success(undispatchedResult as T))
}

/**
 * Runs the block undispatched in the scope; a timeout of this scope itself is not rethrown.
 */
internal fun <T, R> undispatchedResultCatchingTimeout(
    scope: ScopeCoroutine<T>,
    receiver: R,
    block: suspend R.() -> T
): Any? {
    val result = try {
        block.startCoroutineUninterceptedOrReturn(receiver, scope)
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    // A COMPLETING_WAITING_CHILDREN state means children are still running, so the caller must
    // suspend.
    val state = scope.makeCompletingOnce(result)
    return when {
        state === COMPLETING_WAITING_CHILDREN -> COROUTINE_SUSPENDED
        state is CompletedExceptionally -> {
            val exception = state.cause
            // If the cause is this scope's own TimeoutCancellationException, the block's own
            // outcome is used: its exception is rethrown or its result is returned. Any other
            // cause is thrown.
            if (exception is TimeoutCancellationException && exception.coroutine === scope)
                if (result is CompletedExceptionally)
                    throw result.cause
                else
                    result
            else
                throw exception
        }

        else -> state.unboxState()
    }
}

/**
 * Runs the block undispatched in the scope and returns its result, or COROUTINE_SUSPENDED.
 */
internal fun <T, R> undispatchedResult(
    scope: ScopeCoroutine<T>,
    receiver: R,
    block: suspend R.() -> T
): Any? {
    val result = try {
        block.startCoroutineUninterceptedOrReturn(receiver, scope)
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = scope.makeCompletingOnce(result)
    return when {
        state === COMPLETING_WAITING_CHILDREN -> COROUTINE_SUSPENDED
        // Unlike the timeout variant, any exceptional state is thrown.
        state is CompletedExceptionally -> throw state.cause
        else -> state.unboxState()
    }
}
