package com.garviria.renrenex.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import http.ApiEndpoints

/**
 * Opens the app's web pages in the browser; the host comes from prefs through [ApiEndpoints].
 */
object ExternalLinkHelper {

    @JvmStatic
    fun openLink(context: Context) {
        open(context, ApiEndpoints(context).rootUrl)
    }

    @JvmStatic
    fun openHelpLink(context: Context) {
        open(context, "${ApiEndpoints(context).rootUrl}help")
    }

    private fun open(context: Context, url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // Callers may pass the application context, which has no task of its own.
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
