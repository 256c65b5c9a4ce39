/*
 * Displays a cancellation survey page in a WebView inside an elastic layout, then sends the user
 * to the Play Store subscription screen. onCreate inflates the binding, configures the WebView and
 * the dismiss layout, and only then loads the URL carried by the launching intent. Every
 * scrollListener callback and a tap on imageView end in closeSurvey, which clears web data, opens
 * the subscription page and finishes with no transition animation. createIntent builds the
 * ACTION_VIEW intent this screen expects.
 */
package com.garviria.renrenex.purchase.subscription.subscribed

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import app.purchase.binding.ElasticWebDialogBinding
import progress.ProgressListener
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.util.ServiceLocator
import com.garviria.util.debug.recordException

/**
 * Shows subscription cancellation survey in a WebView
 */
class VipCancellationSurveyActivity : AppCompatActivity() {

    private val repositoryProvider by lazy {
        ServiceLocator.get<PurchaseRepository>()
    }

    private lateinit var binding: ElasticWebDialogBinding

    /**
     * Each of the three callbacks closes the survey, whatever the scroll amount passed in.
     */
    private val scrollListener = object : ProgressListener {
        override fun onStart() {
            closeSurvey()
        }

        override fun onProgress(totalScroll: Float) {
            closeSurvey()
        }

        override fun onEnd() {
            closeSurvey()
        }
    }

    private fun closeSurvey() {
        // Detached first, since each of its callbacks calls back into this method.
        binding.elasticLayout.removeDismissListener(scrollListener)
        clearWebData()
        try {
            openSubscriptionManagement()
        } catch (e: Throwable) {
            recordException(e)
        }
        finish()
        overridePendingTransition(0, 0)
    }

    private fun openSubscriptionManagement() {
        // Falls back to an empty sku when there is no subscription or its sku is null.
        val sku = repositoryProvider.subscription?.productSku ?: ""

        val uri =
            Uri.parse("https://play.google.com/store/account/subscriptions?sku=$sku&package=${applicationContext.packageName}")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        startActivity(intent)
    }

    private fun loadIntentUrl() {
        // Only an ACTION_VIEW intent, as built by createIntent, loads a page; any other action
        // leaves the WebView empty.
        if (Intent.ACTION_VIEW == intent.action) {
            val uri = intent.data
            binding.webView.loadUrl(uri.toString())
        }
    }

    private fun setupWebView() {
        binding.imageView.setOnClickListener { closeSurvey() }
        binding.webView.apply {
            settings.cacheMode = WebSettings.LOAD_NO_CACHE
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    // WebView progress runs from 0 to 100, while the window progress scale runs
                    // from 0 to 10000, so 50 becomes 5000.
                    setProgress(100 * newProgress)
                    if (newProgress == 100) {
                        binding.progressBar.visibility = View.GONE
                        binding.webView.requestLayout()
                    }
                }
            }
        }
    }

    private fun setupDismissLayout() {
        binding.elasticLayout.apply {
            visibility = View.VISIBLE
            addDismissListener(scrollListener)
            resetPosition()
        }
    }

    private fun clearWebData() {
        // CookieManager is a process-wide singleton, so this removes every WebView cookie of the
        // app, not only the survey's.
        CookieManager.getInstance().removeAllCookie()
        binding.webView.clearCache(true)
        binding.webView.clearFormData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ElasticWebDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The settings and the dismiss listener are in place before loadIntentUrl starts the page
        // load.
        setupWebView()
        setupDismissLayout()
        loadIntentUrl()
    }

    companion object {
        fun createIntent(context: Context, uri: Uri): Intent {
            return Intent(context, VipCancellationSurveyActivity::class.java).apply {
                action = Intent.ACTION_VIEW
                data = uri
            }
        }
    }
}
