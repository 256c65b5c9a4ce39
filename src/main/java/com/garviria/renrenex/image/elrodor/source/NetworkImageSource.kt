/*
 * Loads remote images through the Glide-based base class and answers metadata queries with its own
 * OkHttp requests. loadImage hands the work to awaitResult and turns any failure that traces back
 * to an HTTP error into a NetworkException, while requestGlide supplies the Glide request for a
 * URL. getOriginalImageSize and getMediaContentType each make their own network request, so asking
 * for type, size and image fetches the URL more than once.
 */
package com.garviria.renrenex.image.elrodor.source

import android.content.Context
import android.graphics.BitmapFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.HttpException
import com.bumptech.glide.load.engine.GlideException
import com.garviria.common.CBSize
import com.garviria.renrenex.common.model.DataHolder
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.MediaContentType
import com.garviria.util.exception.NetworkException
import imagedecode.asCbImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.BufferedInputStream
import java.io.InputStream
import java.util.concurrent.ExecutionException

class NetworkImageSource(private val context: Context) : GlideImageFactory() {

    private val client = OkHttpClient()

    /**
     * Walks the cause chain: an ExecutionException is unwrapped to its cause, and a GlideException
     * counts if any of its root causes does. For example, an ExecutionException wrapping a
     * GlideException whose root cause is an HttpException yields true, while null or any other
     * type yields false.
     */
    private fun isNetworkError(e: Throwable?): Boolean =
        when (e) {
            is ExecutionException -> isNetworkError(e.cause)
            is GlideException -> e.rootCauses.any { isNetworkError(it) }
            is HttpException -> true
            else -> false
        }

    override fun loadImage(requestId: String, url: String, size: DisplaySize): DataHolder<*> {
        return try {
            awaitResult(requestId, url, size)
        } catch (e: Exception) {
            // http exception wrap
            throw if (isNetworkError(e)) NetworkException("failed to load image from network", e) else e
        }
    }

    @Throws(InterruptedException::class)
    override fun getOriginalImageSize(url: String): CBSize {
        var size: CBSize? = null

        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // runBlocking holds the calling thread until the request finishes; inJustDecodeBounds
        // reads only the image header, so no bitmap is allocated.
        runBlocking { createStream(url) }?.let { inputStream ->
            BufferedInputStream(inputStream).use {
                BitmapFactory.decodeStream(it, null, options)
                size = CBSize(options.outWidth, options.outHeight)
            }
        }

        // A response with no body gives a 0x0 size.
        return size ?: CBSize(0, 0)
    }

    private suspend fun createStream(url: String): InputStream? =
        withContext(Dispatchers.IO) {
            val request = Request.Builder().url(url).build()
            // OkHttp does not throw on error status codes, so a 404 response still yields its body
            // stream.
            val response = client.newCall(request).execute()
            response.body?.byteStream()
        }

    override suspend fun getMediaContentType(url: String): MediaContentType? {
        return withContext(Dispatchers.IO) {
            val request = Request.Builder().url(url).build()
            val body = client.newCall(request).execute().body ?: return@withContext null
            body.use {
                // Only type and subtype are kept, so parameters such as a charset are dropped
                // before the lookup.
                val mimeType = body.contentType()?.let { MediaContentType.fromMimeType("${it.type}/${it.subtype}") }

                // Header missing or inconclusive: inspect the content itself
                if (mimeType == null || mimeType == MediaContentType.WebpUnknown) {
                    MediaContentType.fromInputStream { body.byteStream() }
                } else {
                    mimeType
                }
            }
        }
    }

    override fun requestGlide(url: String): RequestBuilder<DataHolder<*>> {
        return Glide.with(context).asCbImage().load(url)
    }
}
