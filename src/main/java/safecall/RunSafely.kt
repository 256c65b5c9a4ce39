package safecall

import com.garviria.util.debug.logException

/**
 * Runs [block] and answers its result, or null when it throws (the error is logged).
 */
inline fun <T> runSafely(block: () -> T): T? =
    try {
        block()
    } catch (t: Throwable) {
        logException(t)
        null
    }
