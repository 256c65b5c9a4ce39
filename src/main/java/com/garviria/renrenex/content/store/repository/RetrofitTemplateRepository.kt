/*
 * Supplies the overlay effect response as the fetched status, handing each suspending fetchStatus
 * call to PickerOverlaysApi.fetchOverlays, created through Retrofit.
 */
package com.garviria.renrenex.content.store.repository

import effect.api.OverlayEffectResponse
import app.fendavio.api.PickerOverlaysApi
import retrofit2.Retrofit

class RetrofitTemplateRepository(retrofit: Retrofit) : SuspendingStatusFetcher {
    private val api: PickerOverlaysApi = retrofit.create(PickerOverlaysApi::class.java)

    override suspend fun fetchStatus(): OverlayEffectResponse {
        return api.fetchOverlays()
    }
}
