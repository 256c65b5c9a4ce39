package com.garviria.renrenex.util.network

import android.content.Context
import auth.AuthHelper
import com.garviria.renrenex.model.SharedCollage
import com.garviria.util.android.AppHolder
import com.google.gson.JsonParser
import com.google.gson.Gson
import http.ApiEndpoints
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Calls to the app's own server; the host comes from prefs through [ApiEndpoints].
 */
class PicApiHelper {

    companion object {

        private val httpClient by lazy { OkHttpClient() }

        /**
         * The app's blog page on its own site.
         */
        @JvmStatic
        fun getBlogUrl(): String = "${ApiEndpoints(AppHolder.appContext).rootUrl}blog"

        /**
         * The raw JSON of the device configuration. Blocking; a failed request throws.
         */
        @JvmStatic
        fun fetchDeviceConfig(): String {
            val request = Request.Builder()
                .url("${ApiEndpoints(AppHolder.appContext).apiUrl}device_config")
                .build()
            httpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("device config: HTTP ${response.code}")
                return response.body?.string() ?: throw IOException("device config: empty body")
            }
        }

        /**
         * Shares a collage to the app's back end for the signed-in user: its image, its structure
         * (metadata) and its caption. Blocking; a failed request, or nobody signed in, throws.
         */
        @JvmStatic
        fun createAndShare(
            context: Context,
            image: ByteArray,
            metadata: ByteArray,
            description: String,
            authHelper: AuthHelper
        ): SharedCollage {
            val token = authHelper.accessToken ?: throw IOException("share: nobody is signed in")
            val body = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("cb_access_token", token)
                .addFormDataPart("caption", description)
                .addFormDataPart("image", "collage.jpg", image.toRequestBody("image/jpeg".toMediaType()))
                .addFormDataPart("struct", "collage.json", metadata.toRequestBody("application/json".toMediaType()))
                .build()
            val request = Request.Builder()
                .url("${ApiEndpoints(context).apiUrl}collages")
                .post(body)
                .build()
            httpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("share: HTTP ${response.code}")
                val json = response.body?.string() ?: throw IOException("share: empty body")
                val collage = JsonParser.parseString(json).asJsonObject.get("collage")
                return Gson().fromJson(collage, SharedCollage::class.java)
            }
        }

        /**
         * The back end's check of a collage structure (JSON): the text it answers with. Blocking;
         * a failed request throws.
         */
        @JvmStatic
        fun verifyCollage(json: String): String {
            val request = Request.Builder()
                .url("${ApiEndpoints(AppHolder.appContext).apiUrl}collages/verify")
                .post(json.toRequestBody("application/json".toMediaType()))
                .build()
            httpClient.newCall(request).execute().use { response ->
                val body = response.body?.string().orEmpty()
                if (!response.isSuccessful) throw IOException("verify: HTTP ${response.code} $body")
                return body
            }
        }
    }
}
