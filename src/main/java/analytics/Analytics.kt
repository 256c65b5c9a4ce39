package analytics

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Named counters of the app's running background tasks: a task increments its counter when it
 * starts and decrements it when it is done. One counter per name.
 */
object Analytics {
    private val counters = ConcurrentHashMap<String, TaskCounter>()

    fun create(name: String): TaskCounter = counters.getOrPut(name) { TaskCounter(name) }

    class TaskCounter(val name: String) {
        private val running = AtomicInteger()

        fun increment() {
            running.incrementAndGet()
        }

        fun decrement() {
            running.decrementAndGet()
        }
    }
}
