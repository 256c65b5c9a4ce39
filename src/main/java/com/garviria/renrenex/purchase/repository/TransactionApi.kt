/*
 * Retrofit interface that uploads a Play Store purchase receipt as a JSON body with HTTP PUT.
 */
package com.garviria.renrenex.purchase.repository

import com.google.gson.JsonObject
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.PUT

// Receipt sender
interface TransactionApi {
    /**
     * Wrapping in Response means non-2xx statuses arrive as values, not errors.
     */
    @PUT("/api/transactions/play_store")
    fun submitReceipt(@Body receiptJson: JsonObject):
        Single<Response<ResponseBody>>
}
