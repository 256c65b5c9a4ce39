package com.garviria.renrenex.util.network

import com.garviria.util.android.AppHolder
import http.ApiEndpoints
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request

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
    }
}
