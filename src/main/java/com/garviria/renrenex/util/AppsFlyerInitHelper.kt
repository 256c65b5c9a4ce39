/*
 * Starts the AppsFlyer SDK and turns its deep-link callbacks into route intents for
 * PathRouteService. initAppsFlyer registers a listener, and each result goes to
 * handleOneLinkResult, which routes only FOUND results. routeDeepLink builds a scheme/route/value
 * URI from the link's values and starts the service with it. isDeepLinkUri offers a plain string
 * test for the same two keys.
 */
package com.garviria.renrenex.util

import android.content.Context
import android.net.Uri
import com.appsflyer.AppsFlyerLib
import com.appsflyer.deeplink.DeepLink
import com.appsflyer.deeplink.DeepLinkListener
import com.appsflyer.deeplink.DeepLinkResult
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.helpers.PathRouteService
import com.garviria.util.debug.checkTag
import com.garviria.util.debug.logDebug
import com.garviria.util.debug.logInfo

class AppsFlyerInitHelper {
  companion object {
    private val logTag = checkTag("AppsFlyerInitHelper")

    /**
     * appendPath escapes route and value, so each stays a single path segment.
     */
    private fun buildDeepLinkUri(scheme: String, route: String, value: String): Uri {
      val builder = Uri.Builder()
        .scheme(scheme)
        .appendPath(route)
        .appendPath(value)
      return builder.build()
    }

    /**
     * isDeferred is nullable, so only an explicit true forces "photoapp". Otherwise the link's own
     * "scheme" value is used, with "photoapp" as the fallback whenever reading it throws.
     */
    private fun resolveScheme(deepLink: DeepLink): String {
      return if (deepLink.isDeferred == true) "photoapp" else {
        try {
          deepLink.values.getString("scheme")
        } catch (e: Exception) {
          "photoapp"
        }
      }
    }

    /**
     * Exceptions from routing, such as a failed value lookup or startService, are logged here
     * instead of propagating into the SDK callback.
     */
    private fun handleOneLinkResult(context: Context, oneLinkResult: DeepLinkResult) {
      when (oneLinkResult.status) {
        DeepLinkResult.Status.FOUND -> {
          try {
            val deepLink = oneLinkResult.deepLink
            routeDeepLink(context, deepLink)
          } catch (e: Exception) {
            logDebug(logTag, "Onelink error ${oneLinkResult.deepLink}, exception: $e")
          }
        }
        DeepLinkResult.Status.NOT_FOUND -> {
          logInfo(logTag, msg = "Onelink not found: ${oneLinkResult.deepLink}")
        }
        DeepLinkResult.Status.ERROR -> {
          logInfo(logTag, msg = "Onelink error ${oneLinkResult.deepLink}")
        }
      }
    }

    private fun routeDeepLink(context: Context, deepLink: DeepLink) {
      // Links without deep_link_sub1 are dropped silently, and a null deepLinkValue is logged and
      // dropped too. For route "member" and sub1 "42", the URI path holds the segments member then
      // 42.
      if (!deepLink.values.has("deep_link_sub1")) return
      val scheme = resolveScheme(deepLink)
      val route: String = deepLink.deepLinkValue ?: run {
        logDebug(logTag, "Onelink error route is null")
        return
      }
      val memId = deepLink.values.getString("deep_link_sub1")
      val uri = buildDeepLinkUri(scheme, route, memId)

      context.startService(PathRouteService.createRouteIntent(uri))
    }

    fun initAppsFlyer(context: Context) {
      val afInstance = AppsFlyerLib.getInstance()
      val afDevKey = context.getString(R.string.appsflyer_dev_key)
      afInstance.init(afDevKey, null, context)
      afInstance.start(context)

      // The listener keeps the context passed in and uses it later to start PathRouteService.
      val listener = DeepLinkListener { oneLinkResult ->
        handleOneLinkResult(context, oneLinkResult)
      }

      afInstance.subscribeForDeepLink(listener)
    }

    /**
     * This is a plain substring test, not a parsed query: both keys must appear somewhere in the
     * string. "?deep_link_value=a&deep_link_sub1=b" gives true, while a string with only one key
     * gives false.
     */
    fun isDeepLinkUri(uriString: String): Boolean {
      return uriString.contains("deep_link_value") && uriString.contains("deep_link_sub1")
    }
  }
}
