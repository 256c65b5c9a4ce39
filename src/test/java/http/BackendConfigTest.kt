/*
 * Robolectric tests for ApiEndpoints, ExperimentConfig and ErrorInterceptor. The endpoint tests
 * write host settings into the config prefs and build a new ApiEndpoints after each write before
 * reading its URLs. The two server tests start the BackendServer stub, point the API host at it,
 * send a real OkHttp call through ErrorInterceptor, and stop the stub in finally so a failed
 * assertion still shuts it down.
 */
package http

import android.app.Application
import com.garviria.util.config.ConfigPrefs
import com.garviria.util.config.ExceptionConsts.CBObjectNotFoundException
import experiment.ExperimentConfig
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.server.BackendServer

/**
 * The back end's hosts and the experiment variants come from the config prefs; the back end's
 * errors come back as the CB exceptions.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BackendConfigTest {
    private val context = RuntimeEnvironment.getApplication()
    private val prefs = ConfigPrefs.getPreferences(context)

    @Test
    fun hostsComeFromThePrefsOverHttpsUnlessThePrefCarriesAScheme() {
        // With no host stored, the default hosts are expected over https, each with "/api/"
        // appended.
        val defaults = ApiEndpoints(context)
        assertEquals("https://service.example/api/", defaults.apiUrl)
        assertEquals("https://media.service.example/api/", defaults.httpsApiUrl)

        // A stored authority that carries a scheme keeps it, here plain http with a port. One
        // without a scheme gets https put in front.
        prefs.edit()
            .putString("pref_target_pc_authority", "http://127.0.0.1:8080")
            .putString("pref_target_pc_content_authority", "media.local")
            .commit()
        val endpoints = ApiEndpoints(context)
        assertEquals("http://127.0.0.1:8080/api/", endpoints.apiUrl)
        // rootUrl is the same host with only "/" appended, and apiUrl adds "api/" after that.
        assertEquals("http://127.0.0.1:8080/", endpoints.rootUrl)
        assertEquals("https://media.local/api/", endpoints.httpsApiUrl)
    }

    @Test
    fun aSavedExperimentVariantIsTheOneReadBack() {
        // A variant that was never saved is expected to read as "DEFAULT".
        assertEquals("DEFAULT", ExperimentConfig.getStoredVariant("exp_snowflake", context))
        ExperimentConfig.saveVariant("exp_snowflake", "B", context)
        assertEquals("B", ExperimentConfig.getStoredVariant("exp_snowflake", context))
    }

    @Test
    fun aMissingResourceOnTheBackEndIsAnObjectNotFoundError() {
        val server = BackendServer.start()
        try {
            // The stub listens locally without TLS, so the stored authority names http explicitly.
            prefs.edit().putString("pref_target_pc_authority", "http://" + server.authority()).commit()
            val url = ApiEndpoints(context).apiUrl + "no/such/resource"
            val client = OkHttpClient.Builder().addInterceptor(ErrorInterceptor()).build()

            // ErrorInterceptor turns the stub's not-found reply into CBObjectNotFoundException,
            // thrown from execute().
            val error = assertThrows(CBObjectNotFoundException::class.java) {
                client.newCall(Request.Builder().url(url).build()).execute()
            }
            // The message is expected to start with the request URL followed by a space and a
            // newline.
            assertTrue(error.message!!.startsWith("$url \n"))
        } finally {
            server.stop()
        }
    }

    @Test
    fun aNoContentReplyOfTheBackEndIsASuccess() {
        val server = BackendServer.start()
        try {
            prefs.edit().putString("pref_target_pc_authority", "http://" + server.authority()).commit()
            val url = ApiEndpoints(context).apiUrl + "notifications/badge_shown"
            val client = OkHttpClient.Builder().addInterceptor(ErrorInterceptor()).build()

            val body = "{}".toRequestBody("application/json".toMediaType())
            // A 204 reply with no body comes back as a normal Response instead of a thrown
            // exception. use closes it after the check.
            client.newCall(Request.Builder().url(url).post(body).build()).execute().use {
                assertEquals(204, it.code)
            }
        } finally {
            server.stop()
        }
    }
}
