/*
 * Wraps an EventLogger so every logging call can be switched off at runtime. Each override
 * forwards unchanged to delegate, which holds baseLogger while enabled and null otherwise. Calls
 * made while disabled are dropped, not queued.
 */
package com.garviria.renrenex.util.log

import android.app.Activity
import android.content.Context
import android.content.Intent
import logging.EventLogger

class ToggleableLogger(defaultEnabled: Boolean, private val baseLogger: EventLogger) : EventLogger {

    /**
     * Only the enabled setter changes this; it starts null and is set in init.
     */
    private var delegate: EventLogger? = null

    var enabled: Boolean = defaultEnabled
        set(value) {
            field = value
            // Example: enabled = false sets delegate to null; enabled = true restores baseLogger,
            // the same instance each time.
            delegate = if (value) baseLogger else null
        }

    init {
        // The property initializer writes the backing field without calling the setter, so this
        // assignment is what first points delegate at baseLogger when defaultEnabled is true.
        this.enabled = defaultEnabled
    }

    override fun logVersionHistoryProperty(key: String?, value: String?) {
        delegate?.logVersionHistoryProperty(key, value)
    }

    override fun logNSLoggerEvent(cxt: Context?, action: String?, log: String?) {
        delegate?.logNSLoggerEvent(cxt, action, log)
    }

    override fun logStartFromNotification(intent: Intent?) {
        delegate?.logStartFromNotification(intent)
    }

    override fun logException(ex: Throwable?) {
        delegate?.logException(ex)
    }

    override fun logUserProperties(userProperties: Map<String, Any>) {
        delegate?.logUserProperties(userProperties)
    }

    override fun logStartActivity(activity: Activity?, classname: String?) {
        delegate?.logStartActivity(activity, classname)
    }

    override fun logEventWithParameters(action: String?, vararg parameters: String) {
        // The spread operator passes the received array on as separate varargs.
        delegate?.logEventWithParameters(action, *parameters)
    }

    override fun logUpdateDefaultUserProperties() {
        delegate?.logUpdateDefaultUserProperties()
    }

    override fun logEventWithMap(action: String?, params: Map<String, String>?) {
        delegate?.logEventWithMap(action, params)
    }

    override fun logStopActivity(activity: Activity?, classname: String?) {
        delegate?.logStopActivity(activity, classname)
    }

    override fun logSetupVersionHistory(context: Context?) {
        delegate?.logSetupVersionHistory(context)
    }

    override fun logEvent(action: String?) {
        delegate?.logEvent(action)
    }

    override fun logFbEvent(context: Context?, action: String?, contentId: String?) {
        delegate?.logFbEvent(context, action, contentId)
    }

    override fun logCreateActivity(activity: Activity?) {
        delegate?.logCreateActivity(activity)
    }
}
