/*
 * Implements EventLogger by writing each call to Logcat under a single tag and sending nothing
 * elsewhere. Several methods log only a fixed message and ignore their arguments, such as the
 * context, intent, activity or class name.
 */
package debug.logging

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import logging.EventLogger

class DebugEventLogger : EventLogger {
    override fun logVersionHistoryProperty(key: String?, value: String?) {
        Log.d(TAG, "setupVersionHistory key $key, value $value")
    }

    override fun logNSLoggerEvent(cxt: Context?, action: String?, log: String?) {
        Log.d(TAG, "sendNSLogger: [$action] $log")
    }

    override fun logStartFromNotification(intent: Intent?) {
        Log.d(TAG, "logStartFromNotification")
    }

    override fun logException(ex: Throwable?) {
        // Passing the throwable prints its stack trace under the message. A null ex logs the
        // message alone.
        Log.e(TAG, "sendException", ex)
    }

    override fun logUserProperties(userProperties: Map<String, Any>) {
        Log.d(TAG, "sendAppsFlyerUserProperty: $userProperties")
    }

    override fun logStartActivity(activity: Activity?, classname: String?) {
        Log.d(TAG, "startActivity")
    }

    override fun logEventWithParameters(action: String?, vararg parameters: String) {
        // contentToString prints the vararg values, for example [a, b], rather than the array's
        // identity.
        Log.d(TAG, "sendEvent $action, parameters ${parameters.contentToString()}")
    }

    override fun logUpdateDefaultUserProperties() {
        Log.d(TAG, "updateDefaultUserProperties")
    }

    override fun logEventWithMap(action: String?, params: Map<String, String>?) {
        Log.d(TAG, "sendEvent $action, params $params")
    }

    override fun logStopActivity(activity: Activity?, classname: String?) {
        Log.d(TAG, "stopActivity")
    }

    override fun logSetupVersionHistory(context: Context?) {
        Log.d(TAG, "setupVersionHistory")
    }

    override fun logEvent(action: String?) {
        Log.d(TAG, "sendEvent $action")
    }

    /**
     * The context is not used, and only the action and contentId appear in the log.
     */
    override fun logFbEvent(context: Context?, action: String?, contentId: String?) {
        Log.d(TAG, "sendFbEvent $action, contentId $contentId")
    }

    override fun logCreateActivity(activity: Activity?) {
        Log.d(TAG, "createActivity")
    }

    companion object {
        private const val TAG = "DebugEventLogger"
    }
}
