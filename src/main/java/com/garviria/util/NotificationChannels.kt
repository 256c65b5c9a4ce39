/*
 * Registers two channels at low importance in a single NotificationManager call: general, which
 * has a caller-supplied name plus lights and vibration, and backup.
 */
package com.garviria.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color

object NotificationChannels {
    private fun createBackupChannel(): NotificationChannel {
        return NotificationChannel("notification_channel_backup", "backup", NotificationManager.IMPORTANCE_LOW)
    }

    private fun createGeneralChannel(generalChannelName: CharSequence): NotificationChannel {
        return NotificationChannel(
            "notification_channel_general", // ID
            generalChannelName, // channel_name
            NotificationManager.IMPORTANCE_LOW,
        ).apply {
            enableLights(true)
            lightColor = Color.RED
            enableVibration(true)
            // These are alternating off and on durations in milliseconds, starting with a 100 ms
            // wait.
            vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
        }

    }

    @JvmStatic
    fun createNotificationChannels(context: Context, generalChannelName: CharSequence) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channels = listOf(
            createGeneralChannel(generalChannelName),
            createBackupChannel()
        )
        // Registering an existing channel ID again does not reset its lights, vibration or
        // importance, so edits here do not reach channels already created.
        notificationManager.createNotificationChannels(channels)
    }
}
