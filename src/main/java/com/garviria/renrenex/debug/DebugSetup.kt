package com.garviria.renrenex.debug

import android.content.Context
import android.content.pm.ApplicationInfo
import com.garviria.renrenex.util.log.CrashlyticsLogger

/**
 * Runs after CrashlyticsLogger is installed: local log output stays on only in a debuggable build.
 */
object DebugSetup {

    @JvmStatic
    fun initialize(context: Context) {
        val debuggable = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        CrashlyticsLogger.setEnabled(debuggable)
    }
}
