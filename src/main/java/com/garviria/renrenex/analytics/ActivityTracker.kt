/*
 * Reports created, started and stopped lifecycle events for each activity these callbacks are
 * registered on to an EventLogger. On start it also logs the activity's launching intent.
 */
package com.garviria.renrenex.analytics

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.garviria.util.ActivityHelper
import com.garviria.util.ServiceLocator
import lifecycle.SimpleActivityLifecycleCallbacks
import logging.EventLogger

object ActivityTracker : SimpleActivityLifecycleCallbacks {
    /**
     * The lookup is lazy, so ServiceLocator is asked for the logger only at the first lifecycle
     * callback.
     */
    private val tracker: EventLogger by lazy { ServiceLocator.get(EventLogger::class.java) }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        tracker.logActivityCreated(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        val intent: Intent = activity.intent
        tracker.logActivityStarted(activity, ActivityHelper.getActivityName(activity))
        tracker.logIntent(intent)
    }

    override fun onActivityStopped(activity: Activity) {
        tracker.logActivityStopped(activity, ActivityHelper.getActivityName(activity))
    }
}
