package com.garviria.renrenex.di

import android.content.Context

object KoinStarter {

    @JvmStatic
    fun startKoin(applicationContext: Context, enableLogging: Boolean) {
        // Exceptions during startup are swallowed; callers get no signal that modules failed to
        // load.
        try {
            uo.a_2.a {
                io.a_2.a(this, applicationContext)
                ro.a_2.b(this)
                e(AppModules.modules())
                d(if (enableLogging) jo.a_2() else wo.a_2())
            }
        } catch (e: Exception) {
            // Startup failures are ignored
        }
    }
}
