/*
 * Tests deep-link routing. resolvePath and resolveUri map a link to a Route: a screen with an
 * optional id, an unknown path, or a missing id. Running the service with createIntent's intent
 * then starts that screen's activity, or nothing. route() creates and starts the service and
 * returns the next activity the application recorded, or null. The last test follows an outside
 * VIEW link through the permission activity, into the service and on to the settings page.
 */
package com.garviria.renrenex.helpers

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import org.robolectric.RuntimeEnvironment
import com.garviria.renrenex.helpers.PathRouteService.Route
import com.garviria.renrenex.helpers.PathRouteService.Screen
import com.garviria.util.android.AppHolder
import permission.PermissionHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PathRouteServiceTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Initialised with the test application before each test, ahead of any service being
        // built.
        AppHolder.init(app)
    }

    private fun route(link: String): Intent? {
        // Runs create() and then startCommand with flags 0 and startId 1. The test reads the
        // started activity right after this, so routing must start it within these calls.
        Robolectric.buildService(PathRouteService::class.java, PathRouteService.createIntent(link))
            .create()
            .startCommand(0, 1)
        // Gives null when no activity was started.
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun resolvesScreenAndIdWhateverTheLinkForm() {
        // The id is the path segment after the screen name.
        assertEquals(Route.Open(Screen.ContentCategory, "summer"), PathRouteService.resolvePath("content_category/summer"))
        // The scheme form with host "settings" and the plain path with a leading slash give the
        // same route, with a null id.
        assertEquals(Route.Open(Screen.Settings, null), PathRouteService.resolveUri(Uri.parse("renrenex://settings")))
        assertEquals(Route.Open(Screen.Settings, null), PathRouteService.resolvePath("/settings"))
        // For Web the id comes from the url query parameter, decoded back from its encoded form.
        assertEquals(
            Route.Open(Screen.Web, "https://help.example/faq"),
            PathRouteService.resolvePath("web?url=" + Uri.encode("https://help.example/faq"))
        )
    }

    @Test
    fun unknownPathAndMissingIdOpenNothing() {
        // An unrecognised path is returned whole inside UnknownPath.
        assertEquals(Route.UnknownPath("gallery/1"), PathRouteService.resolvePath("gallery/1"))
        // A screen that needs an id gives MissingId when the id is absent, and Web does the same
        // when it has no url parameter.
        assertEquals(Route.MissingId(Screen.ContentCategory), PathRouteService.resolvePath("content_category"))
        assertEquals(Route.MissingId(Screen.Web), PathRouteService.resolvePath("web"))

        // Through the service, the unknown path and the empty id both end with no activity
        // started.
        assertNull(route("renrenex:/gallery/1"))
        assertNull(route("renrenex:/content_category/"))
    }

    @Test
    fun deepLinkOpensItsScreenInANewTask() {
        // A link under another scheme still routes by its path. my_collages opens Home with its
        // own action.
        val opened = route("photoapp:/my_collages/42")!!

        assertEquals("com.garviria.renrenex.home.HomeActivity", opened.component!!.className)
        assertEquals("renrenex.intent.action.OPEN_MY_COLLAGES", opened.action)
        // The flags are masked so other flags on the intent don't affect the check. Starting an
        // activity from a service context needs NEW_TASK.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, opened.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    @Test
    fun appLinkFromOutsideOpensItsScreenOncePermissionIsGranted() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("renrenex://settings"))
        // single() fails unless exactly one activity in the manifest handles this VIEW link.
        val entry = app.packageManager.queryIntentActivities(link, 0).single().activityInfo.name
        assertEquals("com.garviria.renrenex.activities.RequestPermissionActivity", entry)

        // Grants every permission that getPermissions(true) returns, so the activity goes on to
        // start the routing service, which the next lines expect.
        shadowOf(app).grantPermissions(*PermissionHelper.getPermissions(true))
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(entry) as Class<Activity>
        // setup() takes the activity through create, start and resume, during which it starts the
        // routing service.
        Robolectric.buildActivity(type, link.setClassName(app, entry)).setup()
        val routing = shadowOf(app).nextStartedService
        assertEquals(PathRouteService::class.java.name, routing.component!!.className)

        // The recorded service intent is replayed by hand, because a started service is only
        // recorded here, not run.
        Robolectric.buildService(PathRouteService::class.java, routing).create().startCommand(0, 1)
        val opened = shadowOf(app).nextStartedActivity
        assertEquals("com.garviria.renrenex.navmenu.NavMenuActivity", opened.component!!.className)
        // The menu activity picks the settings page from the initial_page extra.
        assertEquals("settings", opened.getStringExtra("initial_page"))
    }
}
