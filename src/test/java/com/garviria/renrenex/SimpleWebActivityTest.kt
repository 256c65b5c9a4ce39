/*
 * Opens SimpleWebActivity on a web address and drives its WebViewClient directly. The page's
 * address must be the last URL loaded, a renrenex: link must be handed to PathRouteService as a
 * started service with the link as its data, and the close_web_view link must finish the activity.
 */
package com.garviria.renrenex

import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.garviria.renrenex.helpers.PathRouteService
import com.garviria.util.android.AppHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SimpleWebActivityTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Searches the view tree depth-first and returns the first WebView found, or null if the tree
     * has none.
     */
    private fun webViewIn(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { webViewIn(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun webPageLoadsItsAddressRoutesAppLinksAndClosesOnTheCloseSignal() {
        AppHolder.init(app)
        val activity = Robolectric.buildActivity(
            SimpleWebActivity::class.java,
            SimpleWebActivity.createIntent(app, "https://help.example/faq")
        ).setup().get()
        // The !! fails the test if the layout holds no WebView.
        val webView = webViewIn(activity.window.decorView)!!
        assertEquals("https://help.example/faq", shadowOf(webView).lastLoadedUrl)

        val client = shadowOf(webView).webViewClient
        // A true result means the WebView does not load the link itself and the app handles it.
        assertTrue(client.shouldOverrideUrlLoading(webView, "renrenex:/content_category/summer"))
        // The service start is recorded on the application's shadow, since that is where this call
        // looks.
        val routing = shadowOf(app).nextStartedService
        assertEquals(PathRouteService::class.java.name, routing.component!!.className)
        assertEquals("renrenex:/content_category/summer", routing.dataString)

        // The close link is also taken over rather than loaded, and handling it finishes the
        // activity.
        assertTrue(client.shouldOverrideUrlLoading(webView, "garviria://localhost/close_web_view"))
        assertTrue(activity.isFinishing)
    }
}
