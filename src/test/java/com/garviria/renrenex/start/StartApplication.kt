package com.garviria.renrenex.start

import com.garviria.renrenex.PCApplication
import com.garviria.util.config.ConfigPrefs
import stubs.server.BackendServer
import stubs.signin.StandInFacebookLogin
import stubs.signin.StandInGoogleSignIn

/**
 * The app's own Application, started as on a device whose settings already point the back end at
 * this machine: the back end's stand-in comes up and the prefs that ApiEndpoints reads once at start
 * name it before PCApplication.onCreate runs. The Facebook Graph and Google Photos Library clients
 * are pointed at it as well (the stand-ins' settings, stubs.signin).
 */
class StartApplication : PCApplication() {
    lateinit var server: BackendServer

    override fun onCreate() {
        server = BackendServer.start()
        server.applyTo(ConfigPrefs.prefs(this))
        StandInFacebookLogin.graphUrl = server.baseUrl() + "graph"
        StandInGoogleSignIn.photosLibraryUrl = server.baseUrl() + "photoslibrary/"
        super.onCreate()
    }
}
