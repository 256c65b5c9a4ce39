package com.garviria.renrenex

import android.app.PendingIntent
import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.garviria.renrenex.helpers.PathRouteService

/**
 * Shows a received push as a notification whose tap hands the push's link, with the push data as
 * extras, to [PathRouteService]. A push without a "message" shows nothing.
 */
class NotificationRouter(private val context: Context) {

    fun route(uri: Uri, bundle: Bundle) {
        val message = bundle.getString("message")
        if (message.isNullOrEmpty()) return

        val notificationId = uri.hashCode()
        val tapIntent = PendingIntent.getService(
            context,
            notificationId,
            PathRouteService.createRouteIntent(uri).putExtras(bundle),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(context.applicationInfo.icon)
            .setContentTitle(context.applicationInfo.loadLabel(context.packageManager))
            .setContentText(message)
            .setAutoCancel(true)
            .setContentIntent(tapIntent)
            .build()
        // Without the notification permission nothing is posted; the badge is set by the caller.
        if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            NotificationManagerCompat.from(context).notify(notificationId, notification)
        }
    }

    private companion object {
        /** The general channel, made at start-up by NotificationChannels. */
        const val CHANNEL_ID = "notification_channel_general"
    }
}
