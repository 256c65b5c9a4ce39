package com.garviria.renrenex.util.log

import android.app.Activity
import android.content.Context
import android.content.Intent
import logging.EventLogger

class ToggleableLogger(defaultEnabled: Boolean, private val baseLogger: EventLogger) : EventLogger {

    /**
     * A null delegate means disabled: every call is dropped without error.
     */
    private var delegate: EventLogger? = null

    var enabled: Boolean = defaultEnabled
        set(value) {
            field = value
            delegate = if (value) baseLogger else null
        }

    init {
        // A property initializer bypasses the custom setter, so assigning again here is what sets
        // delegate. Without it, delegate stays null even when defaultEnabled is true.
        this.enabled = defaultEnabled
    }

    override fun a(key: String?, value: String?) {
        delegate?.a(key, value)
    }

    override fun b(cxt: Context?, action: String?, log: String?) {
        delegate?.b(cxt, action, log)
    }

    override fun c(intent: Intent?) {
        delegate?.c(intent)
    }

    override fun d(ex: Throwable?) {
        delegate?.d(ex)
    }

    override fun e(userProperties: Map<String, Any>) {
        delegate?.e(userProperties)
    }

    override fun f(activity: Activity?, classname: String?) {
        delegate?.f(activity, classname)
    }

    /**
     * The spread operator passes the elements of parameters through, rather than the array as a
     * single value.
     */
    override fun g(action: String?, vararg parameters: String) {
        delegate?.g(action, *parameters)
    }

    override fun h() {
        delegate?.h()
    }

    override fun i(action: String?, params: Map<String, String>?) {
        delegate?.i(action, params)
    }

    override fun j(activity: Activity?, classname: String?) {
        delegate?.j(activity, classname)
    }

    override fun k(context: Context?) {
        delegate?.k(context)
    }

    override fun l(action: String?) {
        delegate?.l(action)
    }

    override fun m(context: Context?, action: String?, contentId: String?) {
        delegate?.m(context, action, contentId)
    }

    override fun n(activity: Activity?) {
        delegate?.n(activity)
    }
}
