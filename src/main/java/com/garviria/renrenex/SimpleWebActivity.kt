package com.garviria.renrenex

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.helpers.PathRouteService
import com.garviria.renrenex.util.isExternalBrowserUri
import com.garviria.util.debug.logDebugWithTag
import com.garviria.widget.activity.BaseWebActivity
import app.extras.ActivityBooleanExtra

/**
 * A web viewer built on [BaseWebActivity].
 *
 * Main addition to [BaseWebActivity] includes app links support and provides some control
 * over the title text view - whether to display the auto detected page title or not.
 *
 * It also holds handlers that take over the loading of specific urls like app links and
 * the close web view signal.
 */
class SimpleWebActivity : BaseWebActivity() {

    /**
     * Whether to auto detect the page title and put it in the title text view.
     */
    private val autoDetectTitle: Boolean by ActivityBooleanExtra("arg_detect_title", false)

    companion object {
        /**
         * Builds an intent to launch [SimpleWebActivity] with specific [url].
         */
        @JvmStatic
        fun createIntent(context: Context, url: String) = Intent(context, SimpleWebActivity::class.java).apply {
            action = Intent.ACTION_VIEW
            data = Uri.parse(url)
            putExtra("arg_detect_title", true)
        }
    }

    /**
     * Try to handle the url by starting services for app links like `renrenex:/...`.
     *
     * Return `true` if handled. `false`, otherwise.
     */
    private val appLinkHandler: (String) -> Boolean = { url ->
        if (url.startsWith("renrenex:/")) {
            val path = url.removePrefix("renrenex:/")
            val route = PathRouteService.resolvePath(path)
            logDebugWithTag("opening an app link: $path", "SimpleWeb")
            val intent = PathRouteService.createServiceIntent(route)
            startService(intent)
            true
        } else false
    }

    /**
     * Try to handle urls like `garviria://localhost/close_web_view` which conveys a close web
     * view signal for this activity.
     *
     * Return `true` if handled (the activity is closed). `false`, otherwise.
     */
    private val closeWebViewHandler: (String) -> Boolean = { url ->
        if (url.startsWith("garviria://localhost/close_web_view")) {
            logDebugWithTag("redirect to close web view", "SimpleWeb")
            finish()
            true
        } else false
    }

    /**
     * Dispatch the [url] to the url handlers.
     * Return `true` if one of the handlers handle the [url]. `false`, otherwise.
     */
    private fun dispatchUrl(url: String): Boolean {
        for (handler in listOf(appLinkHandler, closeWebViewHandler)) {
            if (handler(url)) return true
        }
        return false
    }

    private fun setTitleText(title: String?) {
        if (title != null) {
            binding.text.text = title
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (autoDetectTitle) {
            setTitleText("")
        }

        binding.webView.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView, url: String) {
                if (autoDetectTitle) {
                    setTitleText(view.title)
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView, urlStr: String): Boolean {
                if (dispatchUrl(urlStr)) return true

                val uri = Uri.parse(urlStr)
                if (uri.isExternalBrowserUri()) {
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    startActivity(intent)
                    return true
                } else {
                    view.loadUrl(urlStr)
                    return true
                }
            }
        }

        if (savedInstanceState == null) {
            val intent = intent

            if (intent.hasExtra(android.content.Intent.EXTRA_TITLE)) {
                setTitleText(intent.getStringExtra(android.content.Intent.EXTRA_TITLE))
            }

            // only support ACTION_VIEW now, otherwise just finish and don't start web view.
            if (Intent.ACTION_VIEW == intent.action) {
                val data = intent.data
                binding.webView.loadUrl(data.toString())
            } else {
                finish()
            }
        }
    }
}
