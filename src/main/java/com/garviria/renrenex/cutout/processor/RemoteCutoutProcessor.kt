/*
 * Produces a cutout result for an image by first checking a disk cache and, on a miss, uploading
 * the image to a remote cutout API. The first returned mask becomes the result if it has
 * significant foreground; otherwise an error result is returned. Results without an error are
 * saved back to the cache in the background. process drives the flow, segmentStaticImage chooses
 * the mask, and detectMasks performs the blocking HTTP call.
 */
package com.garviria.renrenex.cutout.processor

import android.graphics.Bitmap
import com.garviria.ml.DetectionFailException
import com.garviria.renrenex.common.model.DataHolder
import com.garviria.renrenex.common.model.BitmapHolder
import com.garviria.util.android.ext.decodeBase64
import com.garviria.util.android.ext.encodeToBase64
import com.garviria.util.android.ext.scaleToFit
import com.garviria.util.json.JsonNode
import com.garviria.util.json.JsonWrapper
import com.garviria.util.rxutil.Opt
import com.garviria.util.rxutil.subscribeIoSingle
import com.google.gson.Gson
import com.google.gson.JsonParser
import credentials.ApiKeyProvider
import app.cutout.hasSignificantForeground
import bitmapfilter.ext.toFilterResult
import http.ApiEndpoints
import http.createFormDataJsonRequestBody
import io.reactivex.Single
import java.time.Duration
import app.cyvozo.BitmapFilterResult
import okhttp3.OkHttpClient
import okhttp3.Request

internal class RemoteCutoutProcessor(
    picApiUrlProvider: ApiEndpoints,
    okHttpClientTemplate: OkHttpClient,
    private val gson: Gson
): CutoutProcessor {

    /**
     * The path is appended straight onto the provider's base URL, with no separator added.
     */
    private val apiUrl = picApiUrlProvider.apiUrl + "v1/cutout"
    /**
     * Built from the template so it keeps the template's shared configuration, with call, write
     * and read timeouts each raised to 60 seconds.
     */
    private val client: OkHttpClient = okHttpClientTemplate.newBuilder()
        .callTimeout(Duration.ofSeconds(60))
        .writeTimeout(Duration.ofSeconds(60))
        .readTimeout(Duration.ofSeconds(60))
        .build()

    private val cache = CutoutDiskCache()

    override fun process(cbImage: DataHolder<*>): Single<CutoutResult> {
        // A cache miss becomes an empty Opt, so flatMap falls through to segmentation; a hit is
        // returned as is and is not saved again.
        return cache.load(cbImage)
            .map { Opt(it) }
            .toSingle(Opt())
            .flatMap { result ->
                result.valueOrNull?.let {
                    Single.just(it)
                } ?: segmentStaticImage(cbImage)
                    .doOnSuccess {
                        // Only successful results are cached
                        if (!it.hasError()) {
                            // The save is fire-and-forget and both its outcomes are ignored, so a
                            // failed save never changes the result returned to the caller.
                            cache.save(cbImage, it)
                                .subscribeIoSingle()
                                .subscribe({ }, { })
                        }
                    }
            }
            .subscribeIoSingle()
    }


    // Uploads the image to the cutout API and returns the decoded mask bitmaps
    fun detectMasks(bitmap: Bitmap, limit: Int = 1): Single<List<Bitmap>> {
        // Nothing runs until subscription; any exception thrown inside, including from error(),
        // becomes the Single's error.
        return Single.fromCallable {
            // The image is scaled to fit within 1024 by 1024 and sent as base64 JPEG at quality
            // 80.
            val requestBody = createFormDataJsonRequestBody(
                mapOf(
                    "image_b64" to bitmap.scaleToFit(1024, 1024).encodeToBase64(true, Bitmap.CompressFormat.JPEG, 80),
                    "limit" to limit
                ),
                gson
            )
            val request = Request.Builder()
                .url(apiUrl)
                .post(requestBody)
                .header("X-API-KEY", ApiKeyProvider.apiKey())
                .build()

            // use closes the response; a non-2xx status or a missing body throws instead of
            // returning null.
            val responseString = client.newCall(request).execute().use {
                when {
                    it.isSuccessful -> it.body?.string()
                        ?: error("empty response body")

                    else -> error("request failed: ${it.code}")
                }
            }
            val json = JsonParser().parse(responseString)
            // Each mask is decoded from base64 and converted in WHITE_BLACK mode, keeping the
            // order of the response array.
            JsonWrapper(json).getMember("masks").getArray().map {
                JsonNode(it).getMember("image_b64").getAsString().decodeBase64()
                    .toFilterResult(BitmapFilterResult.MaskColorMode.WHITE_BLACK)
                    .getBitmap()
            }
        }
    }

    private fun segmentStaticImage(cbImage: DataHolder<*>): Single<CutoutResult> {
        // Only BitmapHolder images work here; any other type fails the cast and the returned
        // Single errors.
        return detectMasks((cbImage as BitmapHolder).data)
            .map { masks ->
                when {
                    // Only the first mask is checked; an empty list or weak foreground yields an
                    // error result rather than a failed Single, so process does not cache it.
                    masks.isNotEmpty() && masks[0].hasSignificantForeground() -> CutoutResult(masks[0])
                    else -> CutoutResult.fromError(DetectionFailException())
                }
            }
    }

    private companion object
}
