/*
 * Base for activity property delegates backed by intent extras: subclasses write through
 * ensureIntent, and reads fall back to the default.
 */
package app.extras

import android.app.Activity
import android.content.Intent
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

abstract class ActivityExtraDelegate<T>(
    protected val key: String,
    private val defaultValue: T
) :
    ReadWriteProperty<Activity, T> {
    /**
     * When the activity has no intent, a new Intent is returned that is not attached to the
     * activity.
     */
    protected fun ensureIntent(activity: Activity) = activity.intent ?: Intent()

    override fun getValue(thisRef: Activity, property: KProperty<*>): T {
        // A missing intent or key yields the default; a key present with a null value yields null.
        val intent = thisRef.intent ?: return defaultValue
        @Suppress("UNCHECKED_CAST")
        return if (intent.hasExtra(key)) intent.extras?.get(key) as T else defaultValue
    }
}
