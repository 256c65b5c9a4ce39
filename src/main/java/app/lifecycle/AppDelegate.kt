/*
 * Watches every activity lifecycle callback and turns them into app-level foreground and
 * background transitions. A shared counter goes up when an activity starts and down when one
 * stops. The step from 0 to 1 marks the app foreground and runs the start work: config refresh, a
 * foreground analytics event, session load and a purchase reset. The step from 1 to 0 marks it
 * background and runs the stop work: a background analytics event, session clear and image
 * analyzer release. Each created activity also records its class name and clears the app badge.
 */
package app.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import com.garviria.renrenex.BaseWidget
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.imageanalyzer.ImageAnalyzer
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.renrenex.util.structure.FixedSizeStack
import com.garviria.util.ServiceLocator
import com.garviria.util.config.ConfigManager
import com.garviria.util.config.ConfigPrefs
import com.garviria.util.debug.logVerbose
import me.leolin.shortcutbadger.ShortcutBadger
import java.util.concurrent.atomic.AtomicInteger

class AppDelegate : Application.ActivityLifecycleCallbacks {

    private var currentActivity: Activity? = null
    /**
     * Counts started but not yet stopped activities. With A starting, then B starting, then A
     * stopping, then B stopping, it goes 1, 2, 1, 0, so start and stop work each run once.
     */
    private val startedActivityCount: AtomicInteger = AtomicInteger(0)
    /**
     * Keeps the class names of recently created activities, with a capacity of 50.
     */
    private val recentActivityNames = FixedSizeStack<String>(50)

    /**
     * Written with .value, which LiveData requires on the main thread. Android delivers these
     * lifecycle callbacks there.
     */
    private val foregroundState = MutableLiveData(false)

    /**
     * Resolved when AppDelegate is constructed, so ServiceLocator must already be set
     * up by then.
     */
    private val purchaseRepository: PurchaseRepository = ServiceLocator.get(PurchaseRepository::class.java)
    /**
     * Like purchaseRepository, this is looked up once when AppDelegate is built.
     */
    private val analytics: AnalyticsEvents = ServiceLocator.getQualified(AnalyticsEvents::class.java)

    /**
     * Runs for every created activity. It also writes false to "pref_has_notification_badge", so
     * the badge flag is reset on each creation.
     */
    private fun clearBadge(activity: Activity) {
        BaseWidget(activity).show()
        ShortcutBadger.removeCount(activity)
        ConfigPrefs.putBoolean(activity, "pref_has_notification_badge", false)

    }

    /**
     * Uses the application context for preferences. After the first background transition,
     * "pref_first_session_user" stays false. The image analyzer is looked up again on each call
     * rather than held.
     */
    private fun onAppStopped(activity: Activity) {
        analytics.appEnterBackground()
        ConfigPrefs.clearSession(activity.applicationContext)
        ConfigPrefs.putBoolean(activity.applicationContext, "pref_first_session_user", false)
        ServiceLocator.getQualified(ImageAnalyzer::class.java).release()

    }

    private fun onAppStarted(activity: Activity) {
        ServiceLocator.getQualified(ConfigManager::class.java).refreshConfig()
        analytics.appEnterForeground()
        ConfigPrefs.loadSession(activity.applicationContext)
        purchaseRepository.reset()
    }

    fun getRecentActivityNames(): List<String> = recentActivityNames.snapshot()

    /**
     * True while at least one activity sits between its start and stop callbacks.
     */
    fun hasStartedActivities(): Boolean = startedActivityCount.get() > 0

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        val activityName = activity.javaClass.name
        logVerbose("[lifecycle] onActivityCreated - $activityName", tag = "AppDelegate")
        recentActivityNames.push(activityName)
        clearBadge(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        logVerbose("[lifecycle] onActivityDestroyed - ${activity.javaClass.name}", tag = "AppDelegate")
    }

    override fun onActivityPaused(activity: Activity) {
        logVerbose("[lifecycle] onActivityPaused - ${activity.javaClass.name}", tag = "AppDelegate")
    }

    override fun onActivityResumed(activity: Activity) {
        logVerbose("[lifecycle] onActivityResumed - ${activity.javaClass.name}", tag = "AppDelegate")
    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {
        logVerbose("[lifecycle] onActivitySaveInstanceState - ${activity.javaClass.name}", tag = "AppDelegate")
    }

    override fun onActivityStarted(activity: Activity) {
        val startedActivities = startedActivityCount.incrementAndGet()
        currentActivity = activity
        logVerbose("[lifecycle] onActivityStarted - ${activity.javaClass.name}, #started: $startedActivities", tag = "AppDelegate")
        // Only the first started activity triggers start work. Later starts just raise the count.
        if (startedActivities == 1) {
            foregroundState.value = true
            onAppStarted(activity)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        val startedActivities = startedActivityCount.decrementAndGet()
        logVerbose("[lifecycle] onActivityStopped - ${activity.javaClass.name}, #started: $startedActivities", tag = "AppDelegate")
        // Stop work runs only when the count returns to zero.
        if (startedActivities == 0) {
            foregroundState.value = false
            onAppStopped(activity)
        }
        // Cleared on every stop. In a switch where the next activity starts before the previous
        // one stops, this field ends up null.
        currentActivity = null
    }

    companion object {
    }
}
