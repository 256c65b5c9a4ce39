/*
 * Open class that keeps an OkHttp client and a Gson instance and declares exceptions for a failed
 * model and a canceled request.
 */
package com.garviria.renrenex.api.repo

import com.garviria.util.debug.checkTag
import com.google.gson.Gson
import okhttp3.OkHttpClient

open class ReplicateApi constructor(
    private val httpClient: OkHttpClient,
    private val gson: Gson
) {

    class ModelFailException : Exception()

    class RequestCanceledException : Exception()

    protected companion object {
        private val TAG = checkTag("ReplicateApi")
    }
}
