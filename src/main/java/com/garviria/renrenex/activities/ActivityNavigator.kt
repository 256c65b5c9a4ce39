/*
 * Maps each AccountStateCallback hook to opening one screen: most hooks start an activity through
 * launchActivity, two open NavigationFragment inside FragmentContainerActivity with a route, one
 * opens the blog URL in SimpleWebActivity, and one hands off to ExternalLinkHelper. isEnabled
 * decides from the build environment and also switches crash logging to debuggable. The only state
 * is the analytics instance, fetched once when the navigator is created.
 */
package com.garviria.renrenex.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import account.AccountStateCallback
import com.garviria.renrenex.SimpleWebActivity
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.util.AppEnvironment
import com.garviria.renrenex.util.ExternalLinkHelper
import com.garviria.renrenex.util.log.CrashlyticsLogger
import com.garviria.renrenex.util.network.PicApiHelper
import com.garviria.util.ServiceLocator
import launcher.NavigationFragment

class ActivityNavigator : AccountStateCallback {

    /**
     * Resolved from ServiceLocator during construction, so AnalyticsEvents must already be
     * registered when an ActivityNavigator is created.
     */
    private val analytics = ServiceLocator.get<AnalyticsEvents>()

    /**
     * Builds an explicit intent for dest and applies only the optional parts that are non-null, so
     * omitted arguments leave the intent's action, data and extras unset before it is started from
     * the given context.
     */
    private fun launchActivity(
        context: Context,
        dest: Class<*>,
        action: String? = null,
        data: Uri? = null,
        extra: Bundle? = null
    ) {
        with(Intent(context, dest)) {
            action?.let { setAction(it) }
            data?.let { setData(data) }
            extra?.let { putExtras(extra) }
            context.startActivity(this)
        }
    }

    override fun onPrepare(context: Context) {
        launchActivity(context, DataPrivacyActivity::class.java, Intent.ACTION_VIEW)
    }

    override fun onRefresh(context: Context) {
        // The route travels as the string form of NavigationFragment.Route under the
        // "extra_route_path" key, so that key and the route's toString output must match what the
        // fragment container side reads.
        val extra = Bundle().apply {
            putString("extra_route_path", NavigationFragment.Route.GlobalNews.toString())
        }
        context.startActivity(
            FragmentContainerActivity.createIntent(
                context,
                NavigationFragment::class.java,
                R.string.news,
                extra,
                R.drawable.icon_nav_arrow_left_n
            )
        )
        // The global-feed event is sent only after startActivity has returned without throwing.
        analytics.showGlobalFeed()
    }

    override fun onReset(context: Context) {
        val extra = Bundle().apply {
            // Same container and back icon as onRefresh; only the route, the title string and the
            // analytics event differ.
            putString("extra_route_path", NavigationFragment.Route.Notification.toString())
        }
        context.startActivity(
            FragmentContainerActivity.createIntent(
                context,
                NavigationFragment::class.java,
                R.string.settings_notifications,
                extra,
                R.drawable.icon_nav_arrow_left_n
            )
        )
        analytics.showUserFeed()
    }

    override fun onSync(context: Context) {
        val blogUrl = PicApiHelper.getBlogUrl()
        // The blog URL becomes the intent data, and the localized blog title is passed under
        // EXTRA_TITLE for the web screen.
        val uri = Uri.parse(blogUrl)
        val bundle = Bundle()
        val blogName = context.resources.getString(R.string.setting_blog)
        bundle.putString(Intent.EXTRA_TITLE, blogName)
        launchActivity(context, SimpleWebActivity::class.java, Intent.ACTION_VIEW, uri, bundle)
    }

    override fun isEnabled(): Boolean {
        // Re-evaluated on every call, so each check also sets the crash logger's debuggable flag
        // to the same result.
        val enabled = AppEnvironment.AppAuthorities.isDebugOrInternal()
        CrashlyticsLogger.setDebuggable(enabled)
        return enabled
    }

    override fun onStart(context: Context) {
        launchActivity(context, PreferenceDebugActivity::class.java)
    }

    override fun onStop(context: Context) {
        launchActivity(context, FindFriendsActivity::class.java)
    }

    override fun onBind(context: Context) {
        launchActivity(context, ExploreActivity::class.java)
    }

    override fun onUnbind(context: Context) {
        ExternalLinkHelper.openLink(context)
    }

    override fun onRelease(context: Context) {
        // BACK makes the welcome screen's start button simply finish, which returns to whatever
        // launched it instead of opening home.
        context.startActivity(WelcomeActivity.createIntent(context, WelcomeActivity.NextDestination.BACK))
    }
}
