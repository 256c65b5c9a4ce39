/*
 * Serves images whose URL carries a user id as its last path segment, plus original_url and
 * device_id query parameters. Loading and content-type lookup first check that the user and device
 * match the current ones. They then pass the original URL to the source for its scheme, and fall
 * back to the unknown-scheme source with the full URL when that source throws.
 */
package com.garviria.renrenex.image.elrodor.source

import android.net.Uri
import com.garviria.common.CBSize
import com.garviria.renrenex.common.model.DataHolder
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.MediaContentType
import com.garviria.renrenex.image.elrodor.UriScheme
import com.garviria.renrenex.util.PlatformInfo
import com.garviria.renrenex.util.model.Authorizer

/**
 * @param authorizer Provides the user id of the requester who wants this image.
 */
internal class UserAssetImageFactory(
    private val authorizer: Authorizer
) : ImageSource {

    /**
     * A missing original_url or device_id throws IllegalArgumentException. A user id that differs
     * from authorizer.userId, or a device_id that differs from PlatformInfo.getDeviceInfo(),
     * throws IllegalStateException. For example, ".../42?original_url=...&device_id=d1" passes
     * only for user "42" on device "d1".
     */
    private fun parseUrl(url: String): Pair<String, ImageSource> {
        val requestUri = Uri.parse(url)
        val userId = requestUri.lastPathSegment
        val originalUrl = requestUri.getQueryParameter("original_url")
            ?: throw IllegalArgumentException("Can not find param [original_url] in this url: $url")
        val deviceId = requestUri.getQueryParameter("device_id")
            ?: throw IllegalArgumentException("Can not find param [device_id] in this url: $url")

        val thisUserId = authorizer.userId

        if (thisUserId != userId) {
            throw IllegalStateException(
                "invalid userId to load this image: $userId"
            )
        }
        val thisDeviceId = PlatformInfo.getDeviceInfo()
        if (thisDeviceId != deviceId) {
            throw IllegalStateException(
                "invalid deviceId to load this image: $deviceId"
            )
        }

        return originalUrl to ImageSource.forScheme(UriScheme.schemeOf(originalUrl))
    }

    override fun cancel(url: String) {
        super.cancel(url)
    }

    override suspend fun getMediaContentType(url: String): MediaContentType? {
        // parseUrl runs outside runCatching, so its exceptions reach the caller, and only failures
        // of the delegate fall back.
        val (newOriginalUrl, imageSource) = parseUrl(url)
        return runCatching { imageSource.getMediaContentType(newOriginalUrl) }
            .getOrElse { ImageSource.forScheme(UriScheme.UNKNOWN).getMediaContentType(url) }
    }

    override fun loadImage(
        requestId: String,
        url: String,
        size: DisplaySize
    ): DataHolder<*> {
        val (newOriginalUrl, imageSource) = parseUrl(url)
        return runCatching {
            imageSource.loadImage(requestId, newOriginalUrl, size)
        }.getOrElse {
            // The fallback gets the whole user-asset URL, not original_url, so the unknown-scheme
            // source builds its asset request from it.
            ImageSource.forScheme(UriScheme.UNKNOWN).loadImage(requestId, url, size)
        }
    }

    override fun getOriginalImageSize(url: String): CBSize {
        // Only original_url is read here, with no user or device comparison, and a missing
        // parameter throws IllegalArgumentException.
        val originalUrl = extractOriginalUrl(url)
        val loader = ImageSource.forScheme(UriScheme.schemeOf(originalUrl))
        return loader.getOriginalImageSize(originalUrl)
    }

    companion object {
        fun extractOriginalUrl(url: String): String {
            val originalUrlParamName = "original_url"
            return Uri.parse(url).getQueryParameter(originalUrlParamName) ?: throw IllegalArgumentException(
                "Can not find param [$originalUrlParamName] in this url: $url"
            )
        }
    }
}
