/*
 * Builds the server URLs from two authorities stored in ConfigPrefs, falling back to built-in
 * defaults. Each authority is read once per instance and then cached, and every URL getter goes
 * through withScheme.
 */
package http

import android.content.Context
import com.garviria.util.config.ConfigPrefs

class ApiEndpoints(context: Context) {
    private val appContext = context.applicationContext
    /**
     * Once a non-null pref value is cached, later pref changes are not seen by this instance.
     */
    private var pcAuthorityCache: String? = null
    private var contentAuthorityCache: String? = null

    val apiUrl: String get() = "$baseUrl/api/"

    val pcAuthority: String
        get() {
            // If getString yields null, the cache stays unset and the default below is returned,
            // so the prefs are read again next time.
            return pcAuthorityCache ?: run {
                ConfigPrefs.prefs(appContext)
                    .getString("pref_target_pc_authority", "service.example")
                    .also { pcAuthorityCache = it }
            }
                ?: "service.example"
        }

    val httpsApiUrl: String
        get() = "${withScheme(contentAuthority)}/api/"

    val contentAuthority: String
        get() = contentAuthorityCache ?: run {
            ConfigPrefs.prefs(appContext)
                .getString("pref_target_pc_content_authority", "media.service.example")
                .also { contentAuthorityCache = it }
        }
            ?: "media.service.example"

    val baseUrl: String get() = withScheme(pcAuthority)

    /**
     * An authority is served over https; a pref value that carries its own scheme
     * (http://127.0.0.1:8080) is used as it is.
     */
    private fun withScheme(authority: String): String =
        if ("://" in authority) authority else "https://$authority"

    val rootUrl: String get() = "$baseUrl/"

    companion object
}
