package collage.persistence

/**
 * Hands out ids taken from the clock in milliseconds. Two ids asked for within the same
 * millisecond still differ, because each id is at least one more than the one before.
 */
object TimeStampIdGenerator {

    /**
     * Null until setupNextTimeStampIdProviderWithDefaultInstance has run.
     */
    @Volatile
    var nextTimeStampIdProvider: (() -> Long)? = null
        private set

    private var lastId = 0L

    @Synchronized
    private fun nextTimeStampId(): Long {
        lastId = maxOf(System.currentTimeMillis(), lastId + 1)
        return lastId
    }

    @JvmStatic
    fun setupNextTimeStampIdProviderWithDefaultInstance() {
        nextTimeStampIdProvider = ::nextTimeStampId
    }
}
