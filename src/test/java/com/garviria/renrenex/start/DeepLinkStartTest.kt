package com.garviria.renrenex.start

import com.garviria.renrenex.activities.DataPrivacyActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import testsupport.AppKoin

/**
 * A deep link given to the start (as `-Dscreen` gives it) opens the screen that PathRouteService maps
 * it to. (The data-privacy screen's consent, from Home's menu: LauncherStartTest.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartApplication::class)
class DeepLinkStartTest {

    private val app = RuntimeEnvironment.getApplication() as StartApplication

    @After
    fun tearDown() {
        AppKoin.stopAppStart()
        app.server.stop()
    }

    @Test
    fun deepLinkOpensTheScreenItsPathNames() {
        val intent = StartScreens.intentFor(app, "renrenex://data_privacy")!!
        assertEquals(DataPrivacyActivity::class.java.name, intent.component!!.className)
        assertNull(StartScreens.intentFor(app, "renrenex://gallery/1"))
    }
}
