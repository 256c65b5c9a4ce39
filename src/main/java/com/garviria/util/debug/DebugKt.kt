package com.garviria.util.debug

/**
 * The function is used to execute specific code and if error occurs, call [recordException] with [Logger.Level.ERROR]
 *
 * @param task the critical path of the implementation that we want to catch all kinds of possible
 * exceptions.
 */
fun runSafely(task: () -> Unit) {

    // Catches every Throwable, Errors included, so a failure in task never propagates to the
    // caller.
    try {
        task()
    } catch (throwable: Throwable) {

        recordException(throwable)
    }
}

/**
 * This function makes try-catch code much cleaner and readable.
 * You will typically use it when catching an exception and attaching the errors into logs or crash reports.
 *
 * It reduces code to simple single lines like these:
 *
 * ```
 * ...
 * } catch(e: Throwable) {
 *     recordException(e)
 * }
 * ```
 *
 * @param e The error to catch.
 * @param level specify severity levels if future implementation supports to catch.
 * @param metadataModifier Attach custom metadata for providing more context to reduce reproducibility time.
 */
@JvmOverloads
fun recordException(e: Throwable, level: Logger.Level = Logger.Level.ERROR, metadataModifier: (MetadataBuilder.() -> Unit)? = null) {

    // A builder is created only when a modifier is given; otherwise report receives null.
    val metadataBuilder = if (metadataModifier == null) null else MetadataBuilder().also(metadataModifier)
    // An exception without a message is logged with the fixed text "send custom issue" under the
    // default tag.
    Logger.getInstance()?.log(e.message ?: "send custom issue", null, level, e)
    // Runs after the log call, so the local entry comes before the report. Both steps are skipped
    // when no Logger is installed.
    Logger.getInstance()?.report(e, level, metadataBuilder)

}


/**
 * Reports e like [recordException].
 */
@JvmOverloads
fun logException(e: Throwable, level: Logger.Level = Logger.Level.ERROR, metadataModifier: (MetadataBuilder.() -> Unit)? = null) =
    recordException(e, level, metadataModifier)

/**
 * Reports e like [recordException].
 */
@JvmOverloads
fun logIssue(e: Throwable, level: Logger.Level = Logger.Level.ERROR, metadataModifier: (MetadataBuilder.() -> Unit)? = null) =
    recordException(e, level, metadataModifier)

/**
 * Reports this like [recordException].
 */
@JvmName("logThrowableIssue")
fun Throwable.logIssue(level: Logger.Level = Logger.Level.ERROR, metadataModifier: (MetadataBuilder.() -> Unit)? = null) =
    recordException(this, level, metadataModifier)


/**
 * Adds metadata to the existing metadata.
 * Any metadata already present for a given key will be overwritten.
 * @param metadataBuilderModifier Fills the [MetadataBuilder] that is reported.
 */
fun addMetadata(metadataBuilderModifier: (MetadataBuilder.() -> Unit)) {

    // Unlike recordException, a builder is always created here, even if the lambda adds nothing.
    val metadataBuilder: MetadataBuilder = MetadataBuilder().also(metadataBuilderModifier)
    Logger.getInstance()?.reportMetadata(metadataBuilder)
}

/**
 * Write debug logs
 */
fun logDebug(msg: String) = logDebugWithTag(msg)

/**
 * With tag left null, Logger.log substitutes defaultTag.
 */
fun logDebugWithTag(msg: String, tag: String? = null) =
    Logger.getInstance()?.log(msg, tag, Logger.Level.DEBUG)

/**
 * Write error logs including the exception
 */
fun logError(msg: String, tag: String? = null, throwable: Throwable? = null) =
    Logger.getInstance()?.log(msg, tag, Logger.Level.ERROR, throwable)

/**
 * Write info logs
 */
fun logInfo(msg: String, tag: String? = null) =
    Logger.getInstance()?.log(msg, tag, Logger.Level.INFO)

/**
 * Write info logs under the given tag
 */
fun logInfoWithTag(msg: String, tag: String? = null) =
    Logger.getInstance()?.log(msg, tag, Logger.Level.INFO)

/**
 * Write verbose logs
 */
fun logVerbose(msg: String, tag: String? = null) =
    Logger.getInstance()?.log(msg, tag, Logger.Level.VERBOSE)

/**
 * Write warning logs
 */
fun logWarning(msg: String, tag: String? = null) =
    Logger.getInstance()?.log(msg, tag, Logger.Level.WARNING)

/** Reports this error the way [recordException] does, at error level. */
@JvmName("recordThrowable")
fun Throwable.recordException() = recordException(this)
