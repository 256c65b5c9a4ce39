/*
 * Resolves photo-library URLs to a stored base URL, first from UrlCache and otherwise from the
 * PhotoSource lookup. It then delegates type detection, loading and size reading to the HTTPS
 * source. Only loadImage appends the parameter suffix; the other two calls pass the bare base URL.
 */
package com.garviria.renrenex.image.elrodor.source

import app.sync.UrlCache
import com.garviria.common.CBSize
import com.garviria.renrenex.common.model.DataHolder
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.LoadImageException
import com.garviria.renrenex.image.elrodor.MediaContentType
import com.garviria.renrenex.image.elrodor.UriScheme
import photos.PhotoSource

class GooglePhotosImageFactory(
    private val googlePhotosDao: PhotoSource
) : ImageSource {

    override fun cancel(requestId: String) = super.cancel(requestId)

    private fun resolveGooglePhotoUrl(url: String): String {
        val baseUrl = if (!UrlCache.containsBaseUrl(url)) {
            // Look up baseUrl in the dao
            val photoId = UriScheme.GOOGLE.removePrefix(url).removePrefix("media/")

            // A missing photo or a null baseUrl both end in LoadImageException, which propagates
            // out of every public method here that resolves a URL.
            googlePhotosDao.findPhoto(photoId)?.baseUrl
                ?: throw LoadImageException("Can not found $photoId in GooglePhotoDao")
        } else {
            // Throws NullPointerException if the cache reports the URL but returns null for it.
            UrlCache.getBaseUrl(url)!!  // Get baseUrl from the cache
        }

        return baseUrl
    }

    override suspend fun getMediaContentType(url: String): MediaContentType? {
        val statUrl = resolveGooglePhotoUrl(url)
        return ImageSource.forScheme(UriScheme.HTTPS).getMediaContentType(statUrl)
    }

    override fun loadImage(requestId: String, url: String, size: DisplaySize): DataHolder<*> {
        val baseUrl = resolveGooglePhotoUrl(url)

        // The cachedUrl will be in this format: (baseUrl) + "=" + (parameters)
        val placeholderImageSize = "d"
        val cachedUrl = "$baseUrl=$placeholderImageSize"

        return ImageSource.forScheme(UriScheme.HTTPS).loadImage(requestId, cachedUrl, size)
    }

    override fun getOriginalImageSize(url: String): CBSize {
        val statUrl = resolveGooglePhotoUrl(url)
        return ImageSource.forScheme(UriScheme.HTTPS).getOriginalImageSize(statUrl)
    }
}
