package logging

import android.util.Log

/**
 * A sink for log lines at four levels; the companion writes tagged lines to the platform log.
 */
interface Logger {

    /** Levels in increasing order of importance. */
    enum class LogLevel { DEBUG, INFO, WARN, ERROR }

    fun debug(message: String)

    fun info(message: String)

    fun warn(message: String)

    fun error(message: String)

    companion object {
        private const val MAX_TAG_LENGTH = 23

        /** A platform log tag for [name], cut to the length the platform accepts. */
        @JvmStatic
        fun createTag(name: String): String = name.take(MAX_TAG_LENGTH)

        @JvmStatic
        fun tag(name: String): String = createTag(name)

        @JvmStatic
        fun log(tag: String, message: String) {
            Log.d(tag, message)
        }

        @JvmStatic
        fun logError(tag: String, message: String, throwable: Throwable? = null) {
            Log.e(tag, message, throwable)
        }
    }
}
