/*
 * Declares the two Retrofit endpoints: a GET for the effect list and a POST that sends a JSON
 * style transfer request with an API key header.
 */
package app.misaro

import com.google.gson.JsonElement
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

interface MisaRoApi {

    @GET("v2/style_transfer/effects")
    suspend fun fetchEffects(): MisaRoEffectsResponse

    @POST("v2/style_transfer/")
    suspend fun submitMisaRo(
        @Body request: JsonElement,
        @Header("X-API-KEY") apiKey: String = MisaRoConfig.getMisaRoKey()
    ): MisaRoImageResponse
}
