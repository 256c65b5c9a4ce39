/*
 * Fluent wrapper that fills one Intent through chained setters, each mutating it and returning the
 * builder, then turns it into an activity or service PendingIntent that sees every earlier
 * setting.
 */
package com.garviria.util

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable

class IntentBuilder {

    private var context: Context
    private var intent: Intent
    private var requestCode: Int = 0
    /**
     * Every PendingIntent made here is immutable: no setter changes this value, and updateFlag is
     * only OR-ed onto it.
     */
    private var flags: Int = PendingIntent.FLAG_IMMUTABLE

    constructor(context: Context) {
        // Only the application context is kept, not the passed component itself.
        this.context = context.applicationContext
        this.intent = Intent()
    }

    constructor(ctx: Context, base: Intent) {
        this.context = ctx.applicationContext
        // The caller's Intent is used as is, so later setters change that same object.
        this.intent = base
    }

    fun setAction(action: String): IntentBuilder {
        intent.setAction(action)
        return this
    }

    fun putInt(name: String, value: Int): IntentBuilder {
        intent.putExtra(name, value)
        return this
    }

    fun putParcelable(name: String, value: Parcelable): IntentBuilder {
        intent.putExtra(name, value)
        return this
    }

    fun putString(name: String, value: String): IntentBuilder {
        intent.putExtra(name, value)
        return this
    }

    fun putExtras(extras: Bundle): IntentBuilder {
        intent.putExtras(extras)
        return this
    }

    fun setTargetClass(clazz: Class<*>): IntentBuilder {
        intent.setClass(context, clazz)
        return this
    }

    fun setData(uri: Uri): IntentBuilder {
        intent.data = uri
        return this
    }

    fun setDataUri(strUri: String): IntentBuilder {
        return setData(Uri.parse(strUri))
    }

    fun addFlags(flags: Int): IntentBuilder {
        intent.addFlags(flags)
        return this
    }

    fun toActivityPendingIntent(updateFlag: Int): PendingIntent {
        // Android matches PendingIntents by request code and Intent with extras ignored, so
        // updateFlag, such as FLAG_UPDATE_CURRENT, decides what happens to an existing match.
        val mergedFlags = updateFlag or this.flags
        return PendingIntent.getActivity(context, requestCode, intent, mergedFlags)
    }

    fun toServicePendingIntent(updateFlag: Int): PendingIntent {
        val mergedFlags = updateFlag or this.flags
        return PendingIntent.getService(context, requestCode, intent, mergedFlags)
    }

    fun setRequestCode(code: Int): IntentBuilder {
        this.requestCode = code
        return this
    }
}
