/*
 * A retryWhen handler that turns each upstream error into either a delayed resubscribe signal or a
 * final error. The abort predicate is checked first; an aborting error skips both callbacks and
 * the counter. retryCount lives in the instance and is never reset, so all failures seen by one
 * instance count toward the same limit.
 */
package com.garviria.util.rxutil

import io.reactivex.Flowable
import io.reactivex.functions.Function
import org.reactivestreams.Publisher
import java.util.concurrent.TimeUnit

class RetryWithDelay(private val maxRetryCount: Int,
                     private val retryDelayMillis: Long,
                     private val onEachRetry: ((Throwable) -> Unit)? = null,
                     private val onStillFail: ((Throwable) -> Unit)? = null,
                     private val abortRetryPredicate: ((Throwable) -> Boolean)? = null)
    : Function<Flowable<out Throwable>, Publisher<*>> {
    private var retryCount: Int = 0

    override fun apply(attempts: Flowable<out Throwable>): Publisher<*> {
        return attempts.flatMap { t ->
            if (abortRetryPredicate?.invoke(t) == true) {
                return@flatMap Flowable.error<Throwable>(t)
            }

            // Pre-increment: with maxRetryCount 3, errors one to three retry and the fourth fails,
            // while maxRetryCount 0 fails on the first error.
            if (++retryCount > maxRetryCount) {
                onStillFail?.invoke(t)
                return@flatMap Flowable.error<Throwable>(t)
            }
            // Runs before the delay starts, once for each retry.
            onEachRetry?.invoke(t)

            // When this Flowable emits, the original
            // source retries the subscription.
            Flowable.timer(retryDelayMillis, TimeUnit.MILLISECONDS)
        }
    }
}
