/*
 * Starts a local BackendServer for each test instance, points ConfigPrefs at it, and calls
 * PicApiHelper the way the share flow and the debug check do. The access token lives on the
 * PicUserSession singleton. tearDown clears it so one test's sign-in cannot carry into the next,
 * then stops the server. Results are checked on the server side through sharedCollages, and by
 * fetching the returned URL with a plain OkHttpClient.
 */
package com.garviria.renrenex.util.network

import android.app.Application
import auth.DefaultAuthHelper
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.gson.serverStructure
import com.garviria.util.android.AppHolder
import com.garviria.util.config.ConfigPrefs
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import session.PicUserSession
import stubs.server.BackendServer
import java.io.IOException

/**
 * Sharing a collage to the app's own back end (the RenreNex share target) and the debug panel's
 * structure check, against the back end's stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PicApiHelperTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new instance for each test, so each test gets its own server and an empty
     * sharedCollages map.
     */
    private val server = BackendServer.start()
    private val collage = Collage.create(600, 400, Background.empty)

    @Before
    fun setUp() {
        // AppHolder is set up first; applyTo then writes the server's settings into the config
        // preferences.
        AppHolder.init(context)
        server.applyTo(ConfigPrefs.getPreferences(context))
    }

    @After
    fun tearDown() {
        PicUserSession.getInstance().setAccessToken(null)
        server.stop()
    }

    @Test
    fun aSharedCollageIsKeptWithItsCaptionAndItsImageIsServedAtTheAnsweredAddress() {
        PicUserSession.getInstance().setAccessToken("token-1")
        val image = byteArrayOf(1, 2, 3, 4)

        val shared = PicApiHelper.createAndShare(
            context, image, collage.serverStructure.toByteArray(), "my trip", DefaultAuthHelper()
        )

        // The returned id keys the stored collage, and the !! fails the test if nothing was kept
        // under it.
        val kept = server.sharedCollages()[shared.id]!!
        assertEquals("my trip", kept.get("caption").asString)
        val served = OkHttpClient().newCall(Request.Builder().url(shared.url).build()).execute()
        assertArrayEquals(image, served.body!!.bytes())
    }

    @Test
    fun nobodySignedInOrAStructureWithoutASizeIsRefused() {
        // No token is set in this test, so createAndShare throws IOException. The last assertion
        // confirms that the refused call stored nothing.
        assertThrows(IOException::class.java) {
            PicApiHelper.createAndShare(context, byteArrayOf(1), collage.serverStructure.toByteArray(), "", DefaultAuthHelper())
        }
        assertTrue(PicApiHelper.verifyCollage(collage.serverStructure).contains("\"valid\":true"))
        // A structure with scraps but no size makes verifyCollage throw an IOException whose
        // message carries the 422 status.
        val error = assertThrows(IOException::class.java) { PicApiHelper.verifyCollage("{\"scraps\":[]}") }
        assertTrue(error.message!!.contains("422"))
        assertTrue(server.sharedCollages().isEmpty())
    }
}
