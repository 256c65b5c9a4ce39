package com.garviria.renrenex.start

import com.garviria.renrenex.PCApplication
import com.garviria.util.config.ConfigPrefs
import stubs.server.BackendServer

/**
 * The app's own Application, started as on a device whose settings already point the back end at
 * this machine: the back end's stand-in comes up and the prefs that ApiEndpoints reads once at start
 * name it before PCApplication.onCreate runs.
 */
class StartApplication : PCApplication() {
    lateinit var server: BackendServer

    override fun onCreate() {
        server = BackendServer.start()
        server.applyTo(ConfigPrefs.prefs(this))
        super.onCreate()
    }
}
