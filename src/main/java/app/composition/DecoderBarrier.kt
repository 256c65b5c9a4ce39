/*
 * Coordinates decoder threads with one controlling thread. Decoders meet at a CyclicBarrier. Its
 * action waits until the controller is parked in awaitError and wakes it. After any decodeDone it
 * resizes the barrier, then parks on waitLock with ready set until releaseWaiters or
 * releaseAndWait. fail records an error, wakes awaitError and resets the barrier.
 */
package app.composition

import com.garviria.util.debug.logDebug

import java.util.concurrent.CyclicBarrier
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class DecoderBarrier(numDecoderThreads: Int) {
    private var pendingError: Throwable? = null
    @Volatile
    private var waiting = false
    @Volatile
    private var ready = false
    @Volatile
    private var finished: Boolean

    private val barrierAction = BarrierRefresher()
    /**
     * Null when there are no decoder threads; awaitBarrier and decodeDone then skip the barrier.
     */
    private var barrier: CyclicBarrier? =
        if (numDecoderThreads == 0) null else CyclicBarrier(numDecoderThreads, barrierAction).apply { reset() }

    private val errorLock = Object()
    private val waitLock = Object()

    private val needsNewBarrier = AtomicBoolean(false)
    val remainingThreads = AtomicInteger(numDecoderThreads)

    init {
        finished = remainingThreads.get() == 0
    }

    fun releaseWaiters() {
        // Polls every 10 ms until the barrier action is parked, so the notify below is not lost;
        // it exits early once all decoders finished.
        while (!ready && !finished) {
            Thread.sleep(10)
        }
        synchronized(waitLock) {
            waitLock.notify()
        }
    }

    /**
     * Wakes the barrier action only if it is parked on waitLock right now; never waits for it.
     * ready is set inside waitLock, so reading it under the same lock is exact.
     */
    fun releaseIfParked() {
        synchronized(waitLock) {
            if (ready) {
                waitLock.notify()
            }
        }
    }

    fun releaseAndWait() {
        while (!ready && !finished) {
            Thread.sleep(10)
        }
        synchronized(waitLock) {
            waitLock.notify()
        }
        awaitError()
    }

    fun isWaiting() = waiting

    fun fail(error: Throwable) {
        synchronized(errorLock) {
            pendingError = error
            errorLock.notify()
            barrier?.reset()
        }
    }

    fun setReady(ready: Boolean) {
        this.ready = ready
    }

    fun awaitBarrier() {
        barrier?.await()
    }

    fun decodeDone() {
        // Set before the await so the barrier action, run by the last arriving thread, sizes the
        // next barrier from the decremented count: with 3 threads and one done, it becomes 2.
        needsNewBarrier.set(true)
        val remain = remainingThreads.decrementAndGet()
        barrier?.await()
        finished = remain == 0
    }

    fun awaitError() {
        if (finished) return
        synchronized(errorLock) {
            waiting = true
            try {
                // Skips waiting when an error is already pending.
                if (pendingError == null) errorLock.wait()
            } catch (e: InterruptedException) {
                waiting = false
                Thread.currentThread().interrupt()
                throw e
            }
            waiting = false
        }
        // An interrupt propagates to the caller; otherwise this returns normally if no error was
        // recorded.
        pendingError?.let { throw it }
    }

    private inner class BarrierRefresher : Runnable {
        override fun run() {
            // waiting is set while errorLock is held, so locking errorLock below blocks until the
            // controller has released it inside wait().
            while (!isWaiting()) {
                Thread.sleep(10)
            }

            synchronized(errorLock) {
                errorLock.notify()
            }

            if (needsNewBarrier.get()) {
                val remain = remainingThreads.get()
                // After the last decoder finishes, the action neither rebuilds the barrier nor
                // parks.
                if (remain == 0) return
                barrier = CyclicBarrier(remain, barrierAction)
                needsNewBarrier.set(false)
                logDebug("[lock] new cyclic barrier created")
            }
            synchronized(waitLock) {
                setReady(true)
                waitLock.wait()
                setReady(false)
            }
        }
    }
}
