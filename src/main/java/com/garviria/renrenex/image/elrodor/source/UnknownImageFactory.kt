/*
 * Resolves image URLs with no recognized scheme by turning them into asset-service request URLs
 * and handing them to the loader for the resulting scheme. Each call builds the URL through the
 * Retrofit AssetService without sending it, optionally with a square size, then delegates loading,
 * content-type lookup or size lookup.
 */
package com.garviria.renrenex.image.elrodor.source

import app.network.assets.AssetService
import com.garviria.common.CBSize
import com.garviria.renrenex.common.model.DataHolder
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.MediaContentType
import com.garviria.renrenex.image.elrodor.UriScheme
import com.garviria.util.debug.logError
import com.garviria.util.debug.logWarning
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.UnknownHostException
import java.util.Locale
import retrofit2.Retrofit

/**
 * For unknown image url, try to download it from our backend.
 */
internal class UnknownImageFactory(retrofit: Retrofit) : ImageSource {

    private val service = retrofit.create(AssetService::class.java)

    /**
     * A size is added only for exact sizes with a positive width, and the width is used for both
     * sides, so width 120 gives "120x120". Otherwise null is passed and no size goes into the
     * request.
     */
    private fun buildSizedUrl(size: DisplaySize, originUrl: String): String {
        return if (size.isExactSize && size.width > 0) {
            val targetSize = String.format(Locale.US, "%dx%d", size.width, size.width)
            buildRequestUrl(originUrl, targetSize)
        } else {
            buildRequestUrl(originUrl, null)
        }
    }

    private fun buildRequestUrl(name: String, targetSize: String?): String {
        // Retrofit builds the request from the AssetService declaration without executing it, and
        // only its URL is kept.
        val request = service.fetchAssets(name, targetSize)
            .request()
        return request.url.toString()
    }

    override fun cancel(url: String) {
        super.cancel(url)
    }

    override suspend fun getMediaContentType(url: String): MediaContentType? =
        withContext(Dispatchers.IO) {
            // Content type is looked up on the unsized URL, on the IO dispatcher, through the HTTP
            // source.
            val sizedUrl = buildSizedUrl(DisplaySize.UnsetDisplaySize, url)
            ImageSource.forScheme(UriScheme.HTTP).getMediaContentType(sizedUrl)
        }

    override fun loadImage(requestId: String, url: String, size: DisplaySize): DataHolder<*> {
        return try {
            val sizedUrl = buildSizedUrl(size, url)
            val loader = ImageSource.forScheme(UriScheme.schemeOf(sizedUrl))
            loader.loadImage(requestId, sizedUrl, size)
        } catch (e: Exception) {
            // Host-resolution failures log a warning, other failures log an error, and both are
            // rethrown.
            if (e is UnknownHostException) {
                logWarning("cannot load $url from server, because of network issue", tag = TAG)
            } else {
                logError("$url is not a server asset", tag = TAG, throwable = e)
            }
            throw e
        }
    }

    override fun getOriginalImageSize(url: String): CBSize {
        val sizedUrl = buildSizedUrl(DisplaySize.UnsetDisplaySize, url)
        val loader = ImageSource.forScheme(UriScheme.schemeOf(sizedUrl))
        return loader.getOriginalImageSize(sizedUrl)
    }

    companion object {
        private const val TAG = "UnknownImageFactory"
    }
}
