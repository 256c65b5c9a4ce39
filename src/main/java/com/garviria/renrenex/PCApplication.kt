package com.garviria.renrenex

import android.app.Application
import app.lifecycle.AppDelegate
import com.garviria.renrenex.util.AppInitializeHelper
import com.garviria.util.ServiceLocator
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics

class PCApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        AppInitializeHelper.initialize(this)
        registerActivityLifecycleCallbacks(ServiceLocator.get(AppDelegate::class.java))
    }

    fun setAnalyticsConsent(consent: Boolean) {
        FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(consent)
    }

    fun setCrashReportConsent(consent: Boolean) {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(consent)
    }
}
