package com.garviria.renrenex.helpers

import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import com.garviria.util.android.AppHolder
import com.garviria.util.debug.logDebugWithTag
import com.garviria.util.debug.logWarning
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

/**
 * Opens the screen that an app path names. Deep links, app links (`renrenex:/<path>` in web
 * pages), banners and push notifications hand their link to this service as the intent data; it
 * resolves the link to a [Route] and starts the route's screen in a new task.
 *
 * A path is `<screen>` or `<screen>/<id>`, such as `my_collages` or `content_category/summer`; a web
 * page is `web?url=<address>`. For custom schemes the host counts as the first segment, so
 * `renrenex://settings` and `renrenex:/settings` name the same screen.
 *
 * The screens are named by class, as in the manifest, so this service does not depend on the
 * features it opens.
 */
class PathRouteService : Service() {

    /**
     * A screen that a path can name: its first path segment, its activity, and whether the path
     * must carry an id after the screen name.
     */
    enum class Screen(val path: String, val className: String, val needsId: Boolean) {
        MyCollages("my_collages", "com.garviria.renrenex.home.HomeActivity", false),
        Create("create", "com.garviria.renrenex.home.HomeActivity", false),
        Settings("settings", "com.garviria.renrenex.navmenu.NavMenuActivity", false),
        DataPrivacy("data_privacy", "com.garviria.renrenex.activities.DataPrivacyActivity", false),
        Web("web", "com.garviria.renrenex.SimpleWebActivity", true),
        ContentCategory(
            "content_category",
            "com.garviria.renrenex.content.store.view.contentcategory.ContentCategoryActivity",
            true
        ),
        Vip("vip", "com.garviria.renrenex.purchase.subscription.VipPopUpActivity", false),
    }

    /**
     * A link resolved against [Screen]: either a screen to open, or the reason it opens nothing.
     */
    sealed class Route {
        data class Open(val screen: Screen, val id: String?) : Route()

        data class UnknownPath(val path: String) : Route()

        data class MissingId(val screen: Screen) : Route()
    }

    /**
     * Builds the intent that opens a route's screen; a route that opens nothing gives an error.
     */
    interface Router {
        fun buildIntent(context: Context, route: Route, extras: Bundle?): Single<Intent>
    }

    private val disposables = CompositeDisposable()

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val uri = intent?.data
        if (uri == null) {
            logWarning("$TAG: no link to route")
            stopSelf(startId)
            return START_NOT_STICKY
        }
        disposables.add(
            instance.buildIntent(this, resolveUri(uri), intent.extras)
                .subscribe({ screenIntent ->
                    logDebugWithTag("routing $uri to ${screenIntent.component?.className}", TAG)
                    startActivity(screenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    stopSelf(startId)
                }, { error ->
                    logWarning("$TAG: cannot route $uri: ${error.message}")
                    stopSelf(startId)
                })
        )
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    companion object {
        private const val TAG = "PathRouteService"

        /**
         * Opens each [Route.Open] route's screen. The id goes where the screen reads it; extras
         * given with the link (such as where it was tapped) are passed on to the screen.
         */
        @JvmField
        val instance: Router = object : Router {
            override fun buildIntent(context: Context, route: Route, extras: Bundle?): Single<Intent> =
                Single.fromCallable {
                    when (route) {
                        is Route.UnknownPath -> throw IllegalArgumentException("unknown path: ${route.path}")
                        is Route.MissingId -> throw IllegalArgumentException("no id for ${route.screen.path}")
                        is Route.Open -> Intent().setClassName(context, route.screen.className).apply {
                            when (route.screen) {
                                Screen.MyCollages -> action = "renrenex.intent.action.OPEN_MY_COLLAGES"
                                Screen.Create -> Unit
                                Screen.Settings -> putExtra("initial_page", "settings")
                                Screen.DataPrivacy -> action = Intent.ACTION_VIEW
                                Screen.Web -> {
                                    action = Intent.ACTION_VIEW
                                    data = Uri.parse(route.id)
                                    putExtra("arg_detect_title", true)
                                }
                                Screen.ContentCategory -> putExtra("arg_category_key", route.id)
                                Screen.Vip -> {
                                    putExtra("custom_from", "AppRoute")
                                    putExtra("arg_from_id", route.id.orEmpty())
                                }
                            }
                            extras?.let { putExtras(it) }
                        }
                    }
                }
        }

        /**
         * Resolves a link: its first segment names the screen, the second (or the `url` parameter
         * of a web page) is the id.
         */
        @JvmStatic
        fun resolveUri(uri: Uri): Route {
            val segments = when (uri.scheme) {
                "http", "https" -> uri.pathSegments
                else -> listOfNotNull(uri.host) + uri.pathSegments
            }
            val name = segments.firstOrNull().orEmpty()
            val screen = Screen.values().firstOrNull { it.path == name }
                ?: return Route.UnknownPath(segments.joinToString("/"))
            val id = if (screen == Screen.Web) {
                uri.getQueryParameter("url")
            } else {
                segments.getOrNull(1)
            }
            return when {
                screen.needsId && id.isNullOrBlank() -> Route.MissingId(screen)
                else -> Route.Open(screen, id)
            }
        }

        /**
         * Resolves an app path, the part of an app link after `renrenex:/`.
         */
        @JvmStatic
        fun resolvePath(path: String): Route = resolveUri(Uri.parse("renrenex:/" + path.trimStart('/')))

        /**
         * The intent that starts this service on a link.
         */
        @JvmStatic
        fun createRouteIntent(uri: Uri): Intent =
            Intent(AppHolder.appContext, PathRouteService::class.java).setData(uri)

        /**
         * The intent that starts this service on a resolved app path.
         */
        @JvmStatic
        fun createServiceIntent(route: Route): Intent = createRouteIntent(
            Uri.parse(
                "renrenex:/" + when (route) {
                    is Route.Open -> when {
                        route.screen == Screen.Web -> "web?url=" + Uri.encode(route.id)
                        route.id != null -> route.screen.path + "/" + route.id
                        else -> route.screen.path
                    }
                    is Route.MissingId -> route.screen.path
                    is Route.UnknownPath -> route.path
                }
            )
        )

        /**
         * An app link (`renrenex:` or `photoapp:`) gives the service intent that routes it; any
         * other url gives a plain view intent, with no component, for the browser.
         */
        @JvmStatic
        fun createIntent(url: String): Intent {
            val uri = Uri.parse(url)
            return when (uri.scheme) {
                "renrenex", "photoapp" -> createRouteIntent(uri)
                else -> Intent(Intent.ACTION_VIEW, uri)
            }
        }
    }
}
