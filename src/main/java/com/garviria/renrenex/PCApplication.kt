package com.garviria.renrenex

import android.app.Application
import android.os.Build
import app.lifecycle.AppDelegate
import com.facebook.FacebookSdk
import com.garviria.renrenex.analytics.ActivityTracker
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.util.AppInitializeHelper
import com.garviria.util.NotificationChannels
import com.garviria.util.ServiceLocator
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics

open class PCApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // On a device FirebaseInitProvider has initialised Firebase before this runs, and this
        // call returns that app; where no provider ran first (Robolectric creates providers after
        // onCreate), it initialises Firebase from the resources.
        FirebaseApp.initializeApp(this)
        // Likewise the Facebook SDK, which its FacebookInitProvider starts on a device from the
        // manifest's app id; a second call returns at once.
        FacebookSdk.sdkInitialize(this)
        AppInitializeHelper.initialize(this)
        registerActivityLifecycleCallbacks(ServiceLocator.get(AppDelegate::class.java))
        registerActivityLifecycleCallbacks(ActivityTracker)
        // Push notifications (NotificationRouter) and the backup worker post to these channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannels.createNotificationChannels(this, getString(R.string.notification_channel_general_name))
        }
    }

    fun setAnalyticsConsent(consent: Boolean) {
        FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(consent)
    }

    fun setCrashReportConsent(consent: Boolean) {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(consent)
    }
}
