package com.garviria.renrenex.start

import android.os.Looper
import android.view.View
import com.garviria.renrenex.activities.DataPrivacyActivity
import com.garviria.renrenex.google_beta.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testsupport.AppKoin

/**
 * A deep link given to the start (as `-Dscreen` gives it) opens the screen that PathRouteService maps
 * it to; the data-privacy screen so opened posts an accepted consent to the back end's stand-in.
 * In a GDPR region (en-GB), where the screen offers to revoke and ask again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartApplication::class, qualifiers = "en-rGB")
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

    @Test
    fun acceptedConsentIsPostedToTheBackEnd() {
        val intent = StartScreens.intentFor(app, "renrenex://data_privacy")!!
        val screen = Robolectric.buildActivity(DataPrivacyActivity::class.java, intent).setup().get()

        screen.findViewById<View>(R.id.revoke_consent).performClick()
        screen.findViewById<View>(R.id.accept_consent).performClick()

        val deadline = System.currentTimeMillis() + 10_000
        while (app.server.consents().isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val consent = app.server.consents().single().asJsonObject["consents"].asJsonArray[0].asJsonObject
        assertEquals("accept", consent["action"].asString)
        assertEquals("device", consent["type"].asString)
    }
}
