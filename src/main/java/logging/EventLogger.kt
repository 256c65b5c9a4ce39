/*
 * Declares the analytics and error-reporting calls an app-wide logger must implement. The fourteen
 * abstract methods carry the real work. Every other member is a default that forwards its
 * arguments unchanged to one of them, so an implementer writes only those fourteen, and each alias
 * behaves like its target unless overridden. Several aliases share one target: the four exception
 * names all reach logException.
 */
package logging

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * Analytics and error reporting. The second group of members are the other names callers use
 * for the same calls.
 */
interface EventLogger {
    fun logVersionHistoryProperty(key: String?, value: String?)

    fun logNSLoggerEvent(cxt: Context?, action: String?, log: String?)

    fun logStartFromNotification(intent: Intent?)

    fun logException(ex: Throwable?)

    fun logUserProperties(userProperties: Map<String, Any>)

    fun logStartActivity(activity: Activity?, classname: String?)

    fun logEventWithParameters(action: String?, vararg parameters: String)

    fun logUpdateDefaultUserProperties()

    fun logEventWithMap(action: String?, params: Map<String, String>?)

    fun logStopActivity(activity: Activity?, classname: String?)

    fun logSetupVersionHistory(context: Context?)

    fun logEvent(action: String?)

    fun logFbEvent(context: Context?, action: String?, contentId: String?)

    fun logCreateActivity(activity: Activity?)

    fun log(action: String?) = logEvent(action)

    fun log(action: String?, params: Map<String, String>?) = logEventWithMap(action, params)

    fun log(cxt: Context?, action: String?, log: String?) = logNSLoggerEvent(cxt, action, log)

    /**
     * The spread operator re-expands the vararg, so the target receives the strings as separate
     * parameters rather than as one array.
     */
    fun logWithParams(action: String?, vararg parameters: String) =
        logEventWithParameters(action, *parameters)

    fun logEventWithParam(action: String?, vararg parameters: String) =
        logEventWithParameters(action, *parameters)

    fun logError(ex: Throwable?) = logException(ex)

    fun recordException(ex: Throwable?) = logException(ex)

    fun reportRecoverableError(ex: Throwable?) = logException(ex)

    fun sendException(ex: Throwable?) = logException(ex)

    /**
     * setUserProperty and initialize route to the version-history methods, so whatever an
     * implementation does there also applies to these names.
     */
    fun setUserProperty(key: String?, value: String?) = logVersionHistoryProperty(key, value)

    fun initialize(context: Context?) = logSetupVersionHistory(context)

    /**
     * handleIntent and logIntent both end in logStartFromNotification.
     */
    fun handleIntent(intent: Intent?) = logStartFromNotification(intent)

    fun logIntent(intent: Intent?) = logStartFromNotification(intent)

    fun logActivityCreated(activity: Activity?) = logCreateActivity(activity)

    fun logActivityStarted(activity: Activity?, classname: String?) = logStartActivity(activity, classname)

    fun logActivityStopped(activity: Activity?, classname: String?) = logStopActivity(activity, classname)
}
