/*
 * Observable that forwards source items to one subscriber only while the latest Boolean from a
 * control source is true, otherwise holding them in a queue trimmed to the newest bufferSize
 * items. Per subscription, PausableBufferEmitter owns the queue, the flag and two inner observers:
 * ValueObserver queues each item and drains, PauseObserver sets the flag and drains. Completion of
 * the value source or an error from either source cancels the control subscription and ends
 * downstream.
 */
package app.reactive

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.internal.disposables.DisposableHelper
import io.reactivex.internal.queue.SpscLinkedArrayQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

open class PausableBuffer<T : Any>(
    private val source: ObservableSource<T>,
    private val whenSource: ObservableSource<Boolean>,
    private val bufferSize: Int
) : Observable<T>() {

    /**
     * Each subscriber gets its own emitter, queue and pair of upstream subscriptions.
     */
    override fun subscribeActual(observer: Observer<in T>) {
        PausableBufferEmitter(source, whenSource, observer, bufferSize).subscribe()
    }

    class ValueObserver<T : Any>(
        private val parent: PausableBufferEmitter<in T>
    ) : Observer<T> {
        private val upstream: AtomicReference<Disposable> = AtomicReference()

        @Volatile
        private var done = false

        fun disposeUpstream() {
            DisposableHelper.dispose(upstream)
        }

        fun isDone(): Boolean {
            return done
        }

        /**
         * Once done, items are ignored; otherwise each is queued and a drain is tried, which emits
         * at once only if the flag is true.
         */
        override fun onNext(t: T) {
            if (!done) {
                parent.enqueue(t)
                parent.drain()
            }
        }

        /**
         * onSourceComplete checks done itself, so done must be set only after the call, or the
         * completion would never reach downstream.
         */
        override fun onComplete() {
            parent.onSourceComplete()
            done = true
        }

        override fun onError(e: Throwable) {
            if (!done) {
                parent.onSourceError(e)
            }
        }

        override fun onSubscribe(d: Disposable) {
            DisposableHelper.setOnce(upstream, d)
        }
    }

    class PauseObserver<T : Any>(
        private val parent: PausableBufferEmitter<in T>
    ) : Observer<Boolean> {
        private val upstream: AtomicReference<Disposable> = AtomicReference()
        @Volatile
        private var done = false

        fun disposeUpstream() {
            DisposableHelper.dispose(upstream)
        }

        /**
         * Each control value overwrites the flag, and the drain that follows flushes whatever is
         * queued when the value is true.
         */
        fun onControl(t: Boolean) {
            if (!done) {
                parent.setPaused(t)
                parent.drain()
            }
        }

        override fun onNext(t: Boolean) {
            onControl(t)
        }

        override fun onComplete() {
            done = true
        }

        override fun onError(e: Throwable) {
            if (!done) {
                parent.onSourceError(e)
            }
        }

        override fun onSubscribe(d: Disposable) {
            DisposableHelper.setOnce(upstream, d)
        }
    }

    class PausableBufferEmitter<T : Any>(
        private val source: ObservableSource<T>,
        private val whenSource: ObservableSource<Boolean>,
        private val observer: Observer<in T>,
        private val bufferSize: Int
    ) : AtomicBoolean(false), Disposable {
        private val queue = SpscLinkedArrayQueue<T>(bufferSize)
        @Volatile
        private var paused = false
        private val sourceObserver = ValueObserver(this)
        private val controlObserver = PauseObserver(this)

        fun enqueue(t: T) {
            queue.offer(t)
            // Drop the oldest items once the buffer is over capacity.
            synchronized(this) {
                // With bufferSize 3 and a, b, c queued, enqueueing d leaves b, c, d.
                while (queue.size() > bufferSize) {
                    queue.poll()
                }
            }
        }

        fun setPaused(t: Boolean) {
            paused = t
        }

        fun drain() {
            synchronized(this) {
                // Emits only while the emitter is live, the flag is true and the value source has
                // not completed; the lock keeps emissions from the two observers' threads
                // serialized.
                while (!isDisposed && paused && !sourceObserver.isDone() && !queue.isEmpty()) {
                    observer.onNext(queue.poll()!!)
                }
            }
        }

        /**
         * An error from either upstream cancels the control subscription and fails downstream.
         */
        fun onSourceError(err: Throwable) {
            controlObserver.disposeUpstream()
            observer.onError(err)
        }

        fun onSourceComplete() {
            if (!sourceObserver.isDone()) {
                controlObserver.disposeUpstream()
                observer.onComplete()
            }
        }

        /**
         * onSubscribe comes first so downstream holds the disposable before any item; the value
         * source is subscribed before the control one, so early items just queue until a true
         * control value arrives.
         */
        fun subscribe() {
            observer.onSubscribe(this)
            source.subscribe(sourceObserver)
            whenSource.subscribe(controlObserver)
        }

        /**
         * The AtomicBoolean state is the disposed flag; setting it first stops drain before the
         * upstreams are cut and the queue is emptied under the same lock.
         */
        override fun dispose() {
            this.set(true)
            sourceObserver.disposeUpstream()
            controlObserver.disposeUpstream()
            synchronized(this) {
                queue.clear()
            }
        }

        override fun isDisposed(): Boolean {
            return this.get()
        }
    }
}
