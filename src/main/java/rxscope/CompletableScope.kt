package rxscope

import io.reactivex.Completable
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

/**
 * A scope on the given dispatcher that lives until this completable terminates: completion or
 * error cancels it, and cancelling the scope drops the subscription.
 */
fun Completable.asCoroutineScope(dispatcher: CoroutineDispatcher): CoroutineScope {
    val job = SupervisorJob()
    val subscription = subscribe({ job.cancel() }, { job.cancel() })
    job.invokeOnCompletion { subscription.dispose() }
    return CoroutineScope(job + dispatcher)
}
