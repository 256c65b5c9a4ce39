/*
 * Rewrites the app's known image URL forms into BUNDLED-scheme URIs that name a "<folder>.bundle"
 * directory. URLs of any other form are rejected.
 */
package com.garviria.renrenex.image.elrodor.util

import com.garviria.renrenex.image.elrodor.UriScheme

class BundleUrlConverter {

    /**
     * Redirects bundled texture URLs to the NeutralTextTexture bundle; any other URL gives null.
     */
    fun mapTextureToNeutral(url: String): String? {
        return if (url.startsWith(UriScheme.BUNDLED.prefix + "texture/")) {
            url.replace(
                UriScheme.BUNDLED.prefix + "texture/",
                UriScheme.BUNDLED.prefix + "NeutralTextTexture.bundle/"
            )
        } else {
            null
        }
    }

    fun toBundleUrl(url: String): String {
        val urlType = UriScheme.schemeOf(url)

        return if (url.contains("com.garviria.RenreNex.Background") &&
            urlType == UriScheme.BUNDLE
        ) {
            // Only the first two path segments are used, e.g. "Foo/bar.png" becomes
            // "Foo.bundle/bar.png"; a URL with no "/" after the prefix throws
            // IndexOutOfBoundsException.
            val splitText = url.removePrefix(UriScheme.BUNDLE.prefix).split("/")
            val folderName = splitText[0]
            val filename = splitText[1]
            val bundleUrl = folderName + ".bundle" + "/" + filename

            UriScheme.BUNDLED.buildUri(bundleUrl)
        } else if (url.startsWith("assets://stickers/")) {
            // assets://stickers/<folder>/<file> becomes a bundled URI of <folder>.bundle/<file>
            val splitText = url
                .replace("assets://stickers/", "")
                .split("/")

            val folderName = splitText[0]
            val filename = splitText[1]
            val bundleUrl = folderName + ".bundle" + "/" + filename

            UriScheme.BUNDLED.buildUri(bundleUrl)
        } else if (url.contains("com.garviria.RenreNex") &&
            !url.contains("com.garviria.RenreNex.Background") &&
            urlType == UriScheme.FILE
        ) {
            // The greedy regex strips everything up to the last "/resources/Download/Bundles/", so
            // the remaining path follows the BUNDLED prefix directly.
            url.replace(".*/resources/Download/Bundles/".toRegex(), UriScheme.BUNDLED.prefix)
        } else {
            throw IllegalArgumentException(
                "Can not replace this url to bundle scheme: $url"
            )
        }
    }
}
