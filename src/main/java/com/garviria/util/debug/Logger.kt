package com.garviria.util.debug

/**
 * The analytic tool to collect log or custom errors.
 *
 * @property defaultTag The default logger tag that can be replaced by other custom tag in the logging time.
 * @property logEnabled The flag to indicate if locally logs are generated.
 * @property reportEnabled The flag to indicate if remote  reports are generated.
 * @property instance The [Logger] instance that help you to see and write more structured logs.
 */
abstract class Logger(val defaultTag: String) {
    enum class Level {
        VERBOSE, INFO, DEBUG, WARNING, ERROR
    }

    /** The [Level]s under the name some callers use. */
    object Severity {
        @JvmField val VERBOSE = Level.VERBOSE
        @JvmField val INFO = Level.INFO
        @JvmField val DEBUG = Level.DEBUG
        @JvmField val WARNING = Level.WARNING
        @JvmField val ERROR = Level.ERROR
    }

    var isLogEnabled = true
        private set
    var isReportEnabled = true
        private set

    private val isLogging = ThreadLocal<Boolean>()

    fun setLogEnabled(enabled: Boolean) {
        isLogEnabled = enabled
    }

    fun setReportEnabled(enabled: Boolean) {
        isReportEnabled = enabled
    }

    /**
     * Write logs depends on client implementation.
     *
     * @param tag A customer log tag.
     */
    protected abstract fun write(msg: String, tag: String, level: Level, throwable: Throwable?)


    /**
     * Any exception thrown by write, including one from a subclass, goes to recordException and
     * never reaches the caller.
     */
    fun log(msg: String, tag: String?, level: Level = Level.DEBUG, throwable: Throwable? = null) {
        if (isLogging.get() == true) return
        isLogging.set(true)
        try {
        runSafely {
            // A null tag falls back to defaultTag, so callers may omit it.
            val actualTag: String = if (tag == null) {
                defaultTag
            } else {
                tag;
            }
            write(msg, actualTag, level, throwable)
        }
        } finally {
            isLogging.set(false)
        }
    }


    /**
     * Report all types of information based on [MetadataBuilder]
     */
    abstract fun report(e: Throwable, level: Level, metadataBuilder: MetadataBuilder?)

    /**
     * Report the metadata collected by [MetadataBuilder].
     */
    abstract fun reportMetadata(metadataBuilder: MetadataBuilder)

    /**
     * Installs this logger as the shared instance.
     */
    fun install() {
        // Each call replaces the previously installed logger; only one instance is shared at a
        // time.
        instance = this
    }


    companion object {
        /**
         * Returns null until install is called, so every top-level helper in this package does
         * nothing before then.
         */
        fun getInstance(): Logger? {
            return instance
        }

        /**
         * The user may like to install the implementation of [Logger].
         * The default implementation is null.
         */
        private var instance: Logger? = null
    }
}
