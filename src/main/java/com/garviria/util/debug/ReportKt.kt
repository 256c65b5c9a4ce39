package com.garviria.util.debug

/**
 * Reports this like [recordException].
 */
@JvmName("logThrowableException")
fun Throwable.logException(level: Logger.Level = Logger.Level.ERROR, metadataModifier: (MetadataBuilder.() -> Unit)? = null) =
    recordException(this, level, metadataModifier)

/**
 * Reports this like [recordException].
 */
fun Throwable.reportException(level: Logger.Level = Logger.Level.ERROR, metadataModifier: (MetadataBuilder.() -> Unit)? = null) =
    recordException(this, level, metadataModifier)

/** Reports this at error level. */
fun Throwable.recordError() = recordException(this, Logger.Level.ERROR)

/** Reports [e] at error level. */
fun logThrowable(e: Throwable) = recordException(e, Logger.Level.ERROR)

/** Writes [msg] to the log at debug level. */
fun logMessage(msg: String, tag: String? = null) = Logger.getInstance()?.log(msg, tag, Logger.Level.DEBUG)

/** Writes [msg] to the log at error level. */
fun logErrorMessage(msg: String, tag: String? = null) = Logger.getInstance()?.log(msg, tag, Logger.Level.ERROR)

/** Sends the metadata that [builder] fills along with the next reports. */
fun logProperties(builder: MetadataBuilder.() -> Unit) = addMetadata(builder)

/**
 * Runs [block]; an exception it throws is reported instead of passed on.
 */
inline fun catchAndLog(block: () -> Unit) {
    try {
        block()
    } catch (e: Exception) {
        recordException(e)
    }
}

/** This name as a log tag. */
val String.tag: String
    get() = checkTag(this)
