package com.garviria.util.android

import android.annotation.SuppressLint
import android.content.res.Resources
import android.os.Build
import android.util.Size
import java.util.Locale

/**
 * Read from the application context each time, so AppHolder.init must run first.
 */
internal object DisplayInfoImpl : AppHolder.DisplayInfo {

    /**
     * The whole display, from the system's metrics.
     */
    override val screenSize: Size
        get() = Resources.getSystem().displayMetrics.let { Size(it.widthPixels, it.heightPixels) }

    /**
     * The part of the display the app's resources are laid out in.
     */
    override val windowSize: Size
        get() = AppHolder.appContext.resources.displayMetrics.let { Size(it.widthPixels, it.heightPixels) }

    override val statusBarHeight: Int
        get() = systemDimension("status_bar_height")

    override val navigationBarHeight: Int
        get() = systemDimension("navigation_bar_height")

    /**
     * 600dp on the shortest side, as Android's own layouts count a tablet.
     */
    override val isTablet: Boolean
        get() = AppHolder.appContext.resources.configuration.smallestScreenWidthDp >= 600

    override val deviceName: String
        get() = Build.DEVICE

    override val modelName: String
        get() = Build.MODEL

    override val locale: String
        get() = Locale.getDefault().toString()

    override val size: Size
        get() = screenSize

    @Suppress("DEPRECATION")
    override fun isNetworkConnected(): Boolean =
        AppHolder.systemServices.getConnectivityManager().activeNetworkInfo?.isConnected == true

    @Suppress("DEPRECATION")
    override fun isNetworkAvailable(): Boolean =
        AppHolder.systemServices.getConnectivityManager().activeNetworkInfo?.isConnectedOrConnecting == true

    override val flag: AppHolder.DisplayInfo.Flag = object : AppHolder.DisplayInfo.Flag {
        override val isEnabled: Boolean
            get() = AppHolder.debugFlag.isEnabled
    }

    /**
     * A platform dimension in pixels, or 0 when the platform has none of that name.
     */
    @SuppressLint("DiscouragedApi", "InternalInsetResource")
    private fun systemDimension(name: String): Int {
        val resources = AppHolder.appContext.resources
        val id = resources.getIdentifier(name, "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }
}
