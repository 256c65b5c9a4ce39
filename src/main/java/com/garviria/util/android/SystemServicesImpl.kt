/*
 * Looks up the connectivity, notification and activity managers on demand through the class-based
 * getSystemService on the application context. Each call goes through AppHolder.appContext, so it
 * throws until AppHolder.init has run.
 */
package com.garviria.util.android

import android.app.ActivityManager
import android.app.NotificationManager
import android.net.ConnectivityManager

internal object SystemServicesImpl : AppHolder.SystemServices {

    override fun getConnectivityManager(): ConnectivityManager {
        return AppHolder.appContext.getSystemService(ConnectivityManager::class.java)
    }

    override fun getNotificationManager(): NotificationManager {
        return AppHolder.appContext.getSystemService(NotificationManager::class.java)
    }

    override fun getActivityManager(): ActivityManager {
        return AppHolder.appContext.getSystemService(ActivityManager::class.java)
    }
}
