/*
 * Chooses by the URI scheme of an asset URL what to send for upload and whether the asset counts
 * as local. File, content and GOOGLE URLs are rewritten into a user-assets URI carrying the user
 * and device, RESOURCE and SERVER URLs throw, and every other scheme passes through unchanged.
 */
package app.upload

import com.garviria.renrenex.image.elrodor.UriScheme
import com.garviria.renrenex.image.elrodor.UriScheme.*
import java.net.URLEncoder

object AssetUrls {

    fun resolveUploadUrl(assetUrl: String, userId: String, deviceId: String): String {
        return when (UriScheme.schemeOf(assetUrl)) {
            FILE, CONTENT, GOOGLE -> buildUserAssetUrl(assetUrl, userId, deviceId)
            RESOURCE -> error("this should not be uploaded")
            SERVER -> error("this should not be uploaded")
            ASSETS,
            BUNDLE,
            BUNDLED,
            USER_ASSETS,
            COLOR,
            HTTP,
            HTTPS,
            UNKNOWN -> assetUrl
        }
    }

    fun isLocalAsset(assetUrl: String): Boolean {
        val scheme = UriScheme.schemeOf(assetUrl)

        return when (scheme) {
            // USER_ASSETS and COLOR count as local here, yet resolveUploadUrl passes them through
            // as they are.
            FILE, CONTENT, GOOGLE,
            ASSETS, BUNDLE, BUNDLED, USER_ASSETS, COLOR -> true

            HTTP, HTTPS,
            SERVER, RESOURCE, UNKNOWN -> false
        }
    }

    // With userId "42" and deviceId "d1", this builds "user/42?original_url=<encoded url>&device_id=d1".
    private fun buildUserAssetUrl(url: String, userId: String, deviceId: String): String =
        USER_ASSETS.buildUri("user/$userId?original_url=${URLEncoder.encode(url, "UTF-8")}&device_id=$deviceId")
}
