package com.garviria.renrenex.collageview.capture

import com.garviria.renrenex.editor.protocol.PayloadDispatcher
import com.garviria.util.debug.logDebug
import com.garviria.util.rxutil.subscribeIoSingle

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.rxkotlin.withLatestFrom
import io.reactivex.subjects.CompletableSubject
import io.reactivex.subjects.PublishSubject

import java.util.UUID
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.atomic.AtomicInteger

/**
 * Runs submitted requests in the queue's priority order, with at most
 * [maxConcurrent] requests executing at the same time.
 */
abstract class PrioritizedRequestQueue<P, R> : PayloadDispatcher<P, R> {

    protected var completeSignal = CompletableSubject.create()
        private set

    /**
     * The initial capacity is 10. The queue grows past it, ordered by PriorityTask.
     */
    private val queue = PriorityBlockingQueue<PriorityTask<P>>(10)
    open val maxConcurrent = 5

    private val cancelSignal = PublishSubject.create<Unit>()

    private val cancelAllSignal = PublishSubject.create<Unit>()

    private val runningCount = AtomicInteger()

    override fun cancelAll() {
        queue.clear()
        runningCount.set(0)
        cancelAllSignal.onNext(Unit)
        // Anyone waiting on the current signal is completed, and later waiters get a fresh one.
        completeSignal.onComplete()
        completeSignal = CompletableSubject.create()
    }

    /**
     * Queues [payload] with [priority]. The returned [Single] emits the first result of
     * [execute] once the request reaches the head of the queue and a slot is free.
     */
    override fun dispatch(payload: P, priority: Int): Single<R> {
        val requestId = UUID.randomUUID().toString()
        val request = PriorityTask(payload, priority, requestId)

        // Every request re-checks when a task finishes through cancelSignal. startWith gives the
        // first check right after the offer.
        return cancelSignal
            .startWith(Unit)
            .doOnSubscribe { queue.offer(request) }
            .withLatestFrom(Observable.just(request))
            .filter { (_, _) ->
                synchronized(queue) {
                    // Only the head request runs, and only while fewer than maxConcurrent are running.
                    val ready = runningCount.get() < maxConcurrent &&
                            queue.peek()?.id == requestId
                    if (ready) {
                        queue.poll()
                        runningCount.incrementAndGet()
                    }
                    ready
                }
            }
            .takeUntil(cancelAllSignal)
            .flatMap { (_, task) ->
                execute(task).doFinally {
                    // The decrement is skipped once reset() has zeroed the count.
                    if (runningCount.get() > 0)
                        runningCount.decrementAndGet()
                    cancelSignal.onNext(Unit)
                }
            }
            .firstOrError()
            .doOnTerminate { removeUnexecuted(request) }
            .subscribeIoSingle()
    }

    /**
     * Drops a request that terminated before it was taken from the queue.
     */
    private fun removeUnexecuted(request: PriorityTask<P>){
        if (queue.contains(request)) {
            logDebug("Request cancelled by Rx stream without being executed: $request")
            queue.remove(request)
        }
    }

    protected abstract fun execute(task: PriorityTask<P>): Observable<R>
}
