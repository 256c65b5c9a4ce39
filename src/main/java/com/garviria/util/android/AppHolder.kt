/*
 * Holds the process-wide application context and hands out singleton implementations of small
 * service interfaces for display, debug, URI and system-service access. init must run before
 * anything reads appContext, because DebugFlagImpl and SystemServicesImpl read it through the
 * getter. Also offers a check for the main process and a helper that posts a block to the Android
 * main thread through RxJava.
 */
package com.garviria.util.android

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.NotificationManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.Uri
import android.util.Size
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

@SuppressLint("StaticFieldLeak")
object AppHolder {

    /**
     * Null until init runs; only init writes it.
     */
    private var appContextRef: Context? = null

    /**
     * Throws UninitializedPropertyAccessException instead of returning null, so callers never have
     * to handle a missing context.
     */
    @JvmStatic
    val appContext: Context
        get() = appContextRef
            ?: throw UninitializedPropertyAccessException("You must initialize this class first")

    @JvmStatic
    val debugFlag: DebugFlag = DebugFlagImpl
    @JvmStatic
    val displayInfo: DisplayInfo = DisplayInfoImpl
    @JvmStatic
    val uriProvider: UriProvider = UriProviderImpl
    @JvmStatic
    val systemServices: SystemServices = SystemServicesImpl

    private val placeholder: Placeholder = NoOpPlaceholder

    private val emptyListener: ListenerMarker = ProviderHolder.emptyListener

    private val emptyCallback: Marker = ProviderHolder.emptyCallback

    @JvmStatic
    fun init(context: Context) {
        // Keeps the application context rather than the given one, so passing an activity does not
        // pin that activity in this static field.
        appContextRef = context.applicationContext
    }

    /**
     * Scans the running processes for one whose name equals the package name, which is the default
     * name of an app's main process, and returns true on the first match.
     */
    @JvmStatic
    fun isMainProcess(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val packageName = context.packageName
        val processes = activityManager.runningAppProcesses
        for (processInfo in processes) {
            if (processInfo.processName == packageName) {
                return true
            }
        }
        return false
    }

    /**
     * Hands block to RxJava's main-thread scheduler; disposing the returned Disposable before the
     * block runs cancels it.
     */
    @JvmStatic
    fun postOnMain(block: () -> Unit): Disposable {
        return AndroidSchedulers.mainThread().scheduleDirect(block)
    }

    interface Placeholder
    // Empty marker interfaces
    interface Marker
    interface ListenerMarker

    interface SystemServices {
        fun getConnectivityManager(): ConnectivityManager
        fun getNotificationManager(): NotificationManager
        fun getActivityManager(): ActivityManager
    }

    interface DebugFlag {
        val isEnabled: Boolean
    }

    interface UriProvider {
        fun getUri(): Uri
    }

    interface DisplayInfo {
        val screenSize: Size
        val windowSize: Size
        val statusBarHeight: Int
        val navigationBarHeight: Int
        val isTablet: Boolean
        val deviceName: String
        val modelName: String
        val locale: String
        val flag: Flag

        /** The whole display; the same as [screenSize]. */
        val size: Size

        /** True while the active network is connected. */
        fun isNetworkConnected(): Boolean

        /** True while some network is connected or about to be. */
        fun isNetworkAvailable(): Boolean

        interface Flag {
            val isEnabled: Boolean
        }
    }
}
