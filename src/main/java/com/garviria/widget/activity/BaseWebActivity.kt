/*
 * Hosts a WebView page with a close button and a progress bar. onCreate requests the window
 * progress feature, inflates the binding and then wires the WebView. Both the close button and
 * onDestroy clear cookies, cache and form data. onResume finishes the activity with a toast when
 * no network is connected.
 */
package com.garviria.widget.activity

import android.os.Bundle
import android.view.View
import android.view.Window
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import binding.WebPageItemBinding
import com.garviria.util.android.AppHolder
import com.garviria.util.android.ext.ActivityUtils
import resources.R

open class BaseWebActivity: AppCompatActivity() {

  companion object {}

  protected var webView : WebView? = null

  protected lateinit var binding : WebPageItemBinding

  private fun setupWebView() {
    binding.image.setOnClickListener { onCloseClicked(it) }
    val webView = binding.webView
    webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
    webView.settings.javaScriptEnabled = true
    webView.settings.domStorageEnabled = true

    webView.webChromeClient = object: WebChromeClient() {
      override fun onProgressChanged(view : WebView, newProgress: Int) {
        // The chrome client reports 0..100, while the window progress scale runs to 10000, so 50
        // becomes 5000.
        setProgress(newProgress * 100)
        if (newProgress == 100) binding.progress.visibility = View.GONE
      }
    }
    // The protected field stays null until onCreate has run this setup.
    this.webView = webView
  }

  private fun onCloseClicked(view: View) {
    clearWebData()
    finish()
  }

  private fun clearWebData() {
    // clear cookies and cache
    CookieManager.getInstance().removeAllCookie()
    binding.webView.clearCache(true)
    binding.webView.clearFormData()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Window features must be requested before setContentView, so this comes before inflation.
    supportRequestWindowFeature(Window.FEATURE_PROGRESS)
    binding = WebPageItemBinding.inflate(layoutInflater)
    setContentView(binding.root)
    setupWebView()
  }

  override fun onDestroy() {
    clearWebData()
    super.onDestroy()
  }

  override fun onResume() {
    super.onResume()
    if (!AppHolder.displayInfo.isNetworkConnected()) {
      ActivityUtils.showLongToast(this, R.string.no_internet_connection)
      finish()
    }
  }
}
