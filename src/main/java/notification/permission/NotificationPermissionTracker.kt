package notification.permission

import logging.EventLogger
import android.app.NotificationManager
import android.content.Context

/**
 * A tracker to check if the system notification permission is enabled or
 * disabled, and report it through the event logger.
 */
class NotificationPermissionTracker(
    private val context: Context,
    private val logEvent: EventLogger
) {

    /**
     * The notification channel ids that must be enabled. You may add your
     * channel ids here.
     */
    private val defaultChannels = listOf(
        "notification_channel_general"
    )

    /**
     * True only when app-wide notifications are on and every listed channel exists with importance
     * above none.
     */
    private fun isNotificationAllowed(): Boolean {
        val notificationManager = context
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // check of whole app
        if(!notificationManager.areNotificationsEnabled()) {
            return false
        }

        // check of each channel; a missing channel counts as not allowed
        return defaultChannels.all { id ->
            val channel = notificationManager.getNotificationChannel(id)
            // A channel the user switched to none counts as denied, the same as a missing one.
            channel != null && channel.importance != NotificationManager.IMPORTANCE_NONE
        }
    }


    /**
     * Logs whether the notification permission is granted.
     */
    fun logPermissionStatus() {
        val event = "notification_permission"
        val status = if (isNotificationAllowed()) {
            "authorized"
        } else {
            "denied"
        }
        // Logs one of two values, "authorized" or "denied", under the same event name.
        logEvent.logEventWithParameters(event, status)
    }
}
