package share

import logging.EventLogger

/**
 * Records share-related analytics: which app the user picked in the system chooser, and the
 * photo picker launches of the share and recipe flows.
 */
class ShareRecorder(
    private val eventLogger: EventLogger
) {

    fun insertChoice(packageName: String) {
        eventLogger.logWithParams(
            "Share - choose app",
            "package", packageName
        )
    }

    fun logEvent(category: String, action: String, label: String, source: String, value: String) {
        eventLogger.logWithParams(
            category,
            "action", action,
            "label", label,
            "source", source,
            "value", value
        )
    }
}
