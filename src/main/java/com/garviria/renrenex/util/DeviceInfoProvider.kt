package com.garviria.renrenex.util

import android.content.Context
import android.provider.Settings

/**
 * Identifies this device to the back end (the device_id of user-asset urls): the platform's
 * ANDROID_ID, or the id this install generated (AppEnvironment.DeviceId) where the platform has
 * none.
 */
class DeviceInfoProvider(private val context: Context) {

    fun getDeviceInfo(): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            ?: AppEnvironment.DeviceId.getDeviceId()
}
