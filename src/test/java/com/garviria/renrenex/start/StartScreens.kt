package com.garviria.renrenex.start

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import com.garviria.renrenex.helpers.PathRouteService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import permission.PermissionHelper

/** The screens that the start's argument names, each by the Intent that the app builds for it. */
object StartScreens {
    fun intentFor(app: Application, screen: String): Intent? = when {
        // a deep link, resolved by the manifest's intent filters as Android would
        screen.contains("://") -> Intent(Intent.ACTION_VIEW, Uri.parse(screen)).let { link ->
            route(app, link)
        }
        else -> null
    }

    /**
     * The link's entry (RequestPermissionActivity) finds the photo permissions granted and hands the
     * link to PathRouteService, which starts the screen the link names: that screen's intent.
     */
    private fun route(app: Application, link: Intent): Intent? {
        val entry = app.packageManager.queryIntentActivities(link, 0).firstOrNull()?.activityInfo ?: return null
        link.setClassName(entry.packageName, entry.name)
        shadowOf(app).grantPermissions(*PermissionHelper.getPermissions(true))
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildActivity(Class.forName(entry.name) as Class<Activity>, link).setup()
        val routing = generateSequence { shadowOf(app).nextStartedService }
            .firstOrNull { it.component?.className == PathRouteService::class.java.name }
        routing ?: return null
        shadowOf(app).clearNextStartedActivities()
        Robolectric.buildService(PathRouteService::class.java, routing).create().startCommand(0, 1)
        return shadowOf(app).nextStartedActivity
    }
}
