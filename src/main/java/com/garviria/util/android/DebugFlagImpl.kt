/*
 * Reports whether the app was built debuggable by testing FLAG_DEBUGGABLE in the application info.
 * The result is computed once, on first read, and then cached; a null from tryOrNull reads as
 * false.
 */
package com.garviria.util.android

import android.content.pm.ApplicationInfo
import app.util.tryOrNull

internal object DebugFlagImpl : AppHolder.DebugFlag {

    private val debugLazy = lazy {
        tryOrNull {
            val flags = AppHolder.appContext.applicationInfo.flags
            (flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        } ?: false
    }

    override val isEnabled: Boolean
        get() = debugLazy.value
}
