package com.garviria.renrenex.util

import android.net.Uri

/**
 * Uri helpers shared across the app.
 */
fun Uri.isExternalBrowserUri(): Boolean = getQueryParameter("openExternalBrowser") == "1"
