package testing

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * The app's named idling resources: work such as a collage save marks its resource busy while it
 * runs and idle when it ends, so a UI test can wait for it by name.
 */
object IdlingResourceRegistry {

    private val resources = ConcurrentHashMap<String, CountingIdlingResource>()

    /** One resource per name, created on first use. */
    fun get(name: String): CountingIdlingResource = resources.getOrPut(name) { CountingIdlingResource() }

    class CountingIdlingResource {
        private val busyCount = AtomicInteger(0)

        fun markBusy() {
            busyCount.incrementAndGet()
        }

        fun markIdle() {
            busyCount.decrementAndGet()
        }
    }
}
