package com.garviria.renrenex.start

import android.content.Context
import android.content.Intent
import android.net.Uri

/** The screens that the start's argument names, each by the Intent that the app builds for it. */
object StartScreens {
    fun intentFor(context: Context, screen: String): Intent? = when {
        // a deep link, resolved by the manifest's intent filters as Android would
        screen.contains("://") -> Intent(Intent.ACTION_VIEW, Uri.parse(screen)).let { link ->
            context.packageManager.queryIntentActivities(link, 0).firstOrNull()?.activityInfo?.let {
                link.setClassName(it.packageName, it.name)
            }
        }
        else -> null
    }
}
