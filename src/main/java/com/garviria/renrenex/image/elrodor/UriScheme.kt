/*
 * Identifies a URI's scheme by a case-insensitive match on its leading prefix, and converts
 * between full URIs and paths without the scheme. Most prefixes are the name plus "://", while
 * GOOGLE, BUNDLED and USER_ASSETS use a single slash. schemeOf returns UNKNOWN for null or for any
 * string that no entry matches.
 */
package com.garviria.renrenex.image.elrodor

import android.content.Context
import android.net.Uri
import com.garviria.util.UriAccessChecker
import java.io.File

/**
 * All kinds of URI schemes that we can use to load images.
 * And their corresponding prefix.
 */
enum class UriScheme(private val scheme: String, val prefix: String = scheme + "://") {
    HTTP("http"),
    HTTPS("https"),
    FILE("file"),
    CONTENT("content"),
    ASSETS("assets"),
    RESOURCE("resource"),
    GOOGLE("google", "google:/"),
    COLOR("color"),
    BUNDLE("bundle"),
    BUNDLED("bundled", "bundled:/"),
    USER_ASSETS("user-assets", "user-assets:/"),
    SERVER("server"),

    /** Catch all scheme for cases not covered anywhere else.  */
    UNKNOWN("");

    private fun hasPrefix(uri: String?): Boolean {
        return uri?.regionMatches(0, prefix, 0, prefix.length, ignoreCase = true) ?: false
    }

    fun removePrefix(uri: String): String {
        require(hasPrefix(uri)) { "URI [$uri] doesn't have expected scheme [$scheme]" }
        return uri.substring(prefix.length)
    }

    fun buildUri(path: String): String {
        return prefix + path
    }

    companion object {
        /**
         * Only file and content URIs can return true; every other scheme, remote ones included,
         * gives false.
         */
        fun isSupported(context: Context, url: String): Boolean {
            return schemeOf(url).let {
                when (it) {
                    FILE -> File(it.removePrefix(url)).exists()
                    CONTENT -> UriAccessChecker(context, Uri.parse(url)).isOpenable()
                    else -> false
                }
            }
        }

        fun isRemote(uri: String) = schemeOf(uri).let { it == HTTPS || it == HTTP }

        @JvmStatic
        fun schemeOf(uri: String?) =
            values().firstOrNull { it.hasPrefix(uri) } ?: UNKNOWN
    }
}
