package com.garviria.util.debug

/**
 * Returns the given tag unchanged.
 */
fun checkTag(tag: String): String {
    // The log helpers in this file take the tag first, the reverse of the same-named helpers that
    // take msg first.
    return tag
}

/**
 * Utility wrapper for [Logger.log].
 */
fun logVerbose(tag: String?, msg: String) =
    Logger.getInstance()?.log(msg, tag, Logger.Level.VERBOSE)

/**
 * Utility wrapper for [Logger.log].
 */
fun logDebug(tag: String?, msg: String) =
    Logger.getInstance()?.log(msg, tag, Logger.Level.DEBUG)


/**
 * Utility wrapper for [Logger.log].
 */
fun logError(tag: String?, msg: String, t: Throwable? = null) =
    Logger.getInstance()?.log(msg, tag, Logger.Level.ERROR, t)

/**
 * Utility wrapper for [Logger.log].
 */
fun logInfo(tag: String?, msg: String) =
    Logger.getInstance()?.log(msg, tag, Logger.Level.INFO)

/**
 * Utility wrapper for [Logger.log].
 */
fun logWarning(tag: String?, msg: String) =
    Logger.getInstance()?.log(msg, tag, Logger.Level.WARNING)
